/*
 * Lists withdrawal records and registers both a record layout and an empty-state layout. Only
 * record items are bound: convertItem compares the item's own itemType with the record key. An
 * item of any other type keeps its inflated layout untouched, so an empty-state item simply shows
 * base_empty.
 */
package com.jalmerio.ansquestion.view.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.common.util.ExternalBrowser
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.ret.WithdrawRecordRet

class WithdrawDetailListAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    companion object {
        private var recordItemType = 0x0304
        fun getRecordItemType() = recordItemType

        /**
         * This key has no getter, so only this class can refer to the empty-state type.
         */
        private var emptyItemType = 0x0307;
    }

    init {

        addItemType(recordItemType, R.layout.vh_withdraw_cash)
        addItemType(emptyItemType, R.layout.base_empty)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {

        if (item.itemType == recordItemType) bindRecord(helper, item as WithdrawRecordRet)
    }


    fun bindRecord(helper: BaseViewHolder, item: WithdrawRecordRet) {
        // money is converted to Float and divided by 100. For example, 1250 becomes 12.5, which
        // ExternalBrowser.format renders, and the result is prefixed with a minus sign.
        helper.setText(R.id.tv_money, "-" + ExternalBrowser.format(item.money.toFloat() / 100));
        helper.setText(R.id.tv_record_time, item.createtime)
        helper.setText(R.id.tv_status_name, item.status_name)
        helper.setText(R.id.tv_title, item.title)

        // Status 1 gets #FF5343 and every other status gets #999999. Both branches set a colour,
        // so a recycled row never keeps the previous record's colour.
        if (item.status == 1) {
            helper.setTextColor(R.id.tv_status_name, Color.parseColor("#FF5343"))
        } else {
            helper.setTextColor(R.id.tv_status_name, Color.parseColor("#999999"))
        }
    }
}

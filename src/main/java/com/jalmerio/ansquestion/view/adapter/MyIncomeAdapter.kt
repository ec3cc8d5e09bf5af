/*
 * Binds cash income records into a list, showing each record's title, creation time and amount.
 * The amount is coloured red when its text contains a plus sign and grey otherwise.
 */
package com.jalmerio.ansquestion.view.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.ret.MyIncomeRet

class MyIncomeAdapter(list: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {
    companion object {
        val itemType = 7
    }

    init {
        addItemType(itemType, R.layout.vh_income)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        if (helper.itemViewType == itemType) {
            val item = item as MyIncomeRet.CashIncomeItem
            // Each field goes through toString, so a null money shows the text null.
            helper.setText(R.id.tv_type_name, item.title.toString())
                .setText(R.id.tv_record_time, item.createtime.toString())
                .setText(R.id.tv_money, item.money.toString())
            // A null money takes the grey branch; for example, +5.00 shows red and -5.00 shows
            // grey.
            if (item.money?.contains("+") == true) {
                helper.setTextColor(R.id.tv_money, Color.parseColor("#FF5343"))
            } else {
                helper.setTextColor(R.id.tv_money, Color.parseColor("#999999"))
            }
        }
    }
}

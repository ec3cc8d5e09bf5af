/*
 * Shows the withdrawal amount options using one registered layout and a single item type, binding
 * each CashOptionItem's title, selected state and badge. convert forwards to convertItem, which
 * binds only holders whose view type equals getCashItemType(). Holders of any other type are left
 * unbound. The list holds no selection state itself: which option looks chosen comes entirely from
 * each item's isChecked, so the caller must update those flags and refresh the rows.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.CashOptionItem

class WithdrawCashAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        private var cashItemType = 0x0501
        fun getCashItemType() = cashItemType
    }


    init {
        addItemType(cashItemType, R.layout.vh_withdrawal_cash)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {
        if (helper.itemViewType == cashItemType) bindCash(helper, item as CashOptionItem)
    }

    private fun bindCash(holder: BaseViewHolder, item: CashOptionItem) {
        val tvCashValue = holder.getView<TextView>(R.id.tv_cash_value)
        // The selected state lets state-dependent drawables or colours in the layout follow the
        // choice. The branch below sets both the check mark and the bold text in each direction,
        // so a recycled holder drops the previous option's look.
        tvCashValue.isSelected = item.isChecked
        tvCashValue.text = item.title

        val paint = tvCashValue.paint
        val imgSelect = holder.getView<ImageView>(R.id.iv_withdraw_select)
        val imgFlag = holder.getView<ImageView>(R.id.iv_withdraw_new_user)
        if (item.isChecked) {
            imgSelect.visibility = View.VISIBLE
            paint.isFakeBoldText = true
        } else {
            imgSelect.visibility = View.GONE
            paint.isFakeBoldText = false
        }
        // count picks the badge: 1 shows the new-user flag, 2 shows the activity flag, and any
        // other value hides the badge.
        when (item.count) {
            1 -> {
                imgFlag.visibility = View.VISIBLE
                imgFlag.setImageResource(R.mipmap.ic_withdraw_new_user)
            }
            2 -> {
                imgFlag.visibility = View.VISIBLE
                imgFlag.setImageResource(R.mipmap.ic_withdraw_activity)
            }

            else -> {
                imgFlag.visibility = View.GONE
            }
        }
    }


}

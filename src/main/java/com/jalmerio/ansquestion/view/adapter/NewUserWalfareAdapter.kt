/*
 * Binds new-user reward red packets into a list, each row showing a points value and a packet
 * image. When isLock is 0, the row shows an overlay and the noLook label. Otherwise the amount and
 * label appear only once isAlreadyDraw is non-zero. The last row in the adapter's data also shows
 * a large hint image.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.FirstAlertReturn

open class NewUserWalfareAdapter(datas: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas as MutableList<MultiItemEntity>) {
    companion object {
        val itemType = 17
    }

    init {
        addItemType(itemType, R.layout.vh_wal_fare)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        // There is no view type check here: every item is cast to PointsArr, whatever its type.
        bindRedBag(helper, item as FirstAlertReturn.PointsArr)
    }

    fun bindRedBag(helper: BaseViewHolder, item: FirstAlertReturn.PointsArr) {
        val redBagMoney = helper.getView<TextView>(R.id.tv_red_bag_money)
        val obscuration = helper.getView<FrameLayout>(R.id.fl_obscuration)
        val redBag = helper.getView<TextView>(R.id.tv_red_bag)
        val noLook = helper.getView<TextView>(R.id.tv_noLook)
        val redBagImage = helper.getView<ImageView>(R.id.iv_red_bag)
        val bigHint = helper.getView<ImageView>(R.id.iv_big_hint)
        // Set before the branches, so the money text is filled even where a branch later hides it;
        // the drawn branch sets it again.
        redBagMoney.text = item.points.toString()
        if (item.isLock == 0) {
            redBagImage.setImageResource(R.mipmap.ic_new_open_redbag)
            obscuration.visibility = View.VISIBLE
            noLook.visibility = View.VISIBLE
            // INVISIBLE rather than GONE, so the label keeps its space in the layout.
            redBag.visibility = View.INVISIBLE
        } else {
            // For an unlocked packet, isAlreadyDraw 0 hides the amount and label, and any other
            // value shows them with the opened image.
            if (item.isAlreadyDraw == 0) {
                redBagImage.setImageResource(R.mipmap.ic_new_open_redbag)
                redBagMoney.visibility = View.GONE
                redBag.visibility = View.GONE
            } else {
                redBagImage.setImageResource(R.mipmap.ic_new_get_redbag)
                redBagMoney.visibility = View.VISIBLE
                redBag.visibility = View.VISIBLE
                redBagMoney.text = item.points
            }
            obscuration.visibility = View.GONE
            noLook.visibility = View.GONE
        }
        // Only the final position shows bigHint; when a row is appended, the old last row keeps
        // its hint until it is bound again.
        if (helper.position == data.size - 1) {
            bigHint.visibility = View.VISIBLE
        } else {
            bigHint.visibility = View.INVISIBLE
        }
    }
}

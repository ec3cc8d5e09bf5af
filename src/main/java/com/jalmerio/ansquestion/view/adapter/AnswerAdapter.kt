/*
 * Shows a list of banner entries in two layouts, full-width and half-width, chosen by each entry's
 * item type. Every entry's image is loaded at a size derived from the screen width. A tap is
 * tracked with the row's position, and then the entry's link is handed to the web redirect
 * handler.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.analytics.agent.EventTracker
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.ScreenUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.ret.AdListReturn

open class AnswerAdapter(datas: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {
    init {
        addItemType(TYPE_ONE, R.layout.vh_invite_active_one_item)
        addItemType(TYPE_TWO, R.layout.vh_invite_active_item)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindItem(holder, item)
    }

    /**
     * Casts every item to AdListReturn, so any other MultiItemEntity throws here. For example, on
     * a 1080px screen where dp2px(30f) is 90, a full-width image gets 990px. Where dp2px(31f) is
     * 93, a half-width cell gets (1080-93)/2 = 493px by integer division, with a fixed 85dp
     * height.
     */
    protected fun bindItem(holder: BaseViewHolder, item: MultiItemEntity) {
        val data = item as AdListReturn
        val sdvCover = holder.getView<SimpleDraweeView>(R.id.sdv_shop_cover)
        if (TYPE_ONE == holder.itemViewType) {
            val width = ScreenUtils.getDisplayMetrics(context).widthPixels - DensityUtil.dp2px(context, 30f)
            ImageLoader.loadResizedImage(sdvCover, data.image, width)
        } else {
            val w = (ScreenUtils.getDisplayMetrics(context).widthPixels - DensityUtil.dp2px(context, 31f)) / 2
            val h = DensityUtil.dp2px(context, 85f)
            ImageLoader.loadResizedImage(sdvCover, data.image, w, h)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val map = HashMap<String, String>()
                map.put("position", holder.adapterPosition.toString())
                EventTracker.track(context, TrackEvent.Popular_activities.code, map)
                WebSchemeRedirect.handleWebClick(context, data.link)
            }
        })
    }

    companion object {
        /**
         * Only the full-width type is exposed; TYPE_TWO has no public accessor.
         */
        val typeOne: Int
            get() {
                return AnswerAdapter.TYPE_ONE
            }
        private val TYPE_ONE = 66
        private val TYPE_TWO = 67
    }

}

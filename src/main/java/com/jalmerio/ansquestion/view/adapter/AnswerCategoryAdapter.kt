/*
 * Renders answer categories as title rows and cover cards, mapping item types 7 and 8 to their own
 * layouts. Only card rows are bound with data; title rows show their layout exactly as inflated.
 */
package com.jalmerio.ansquestion.view.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.ScreenUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.AnswerCategoryReturn

/**
 * answerCategory列表
 */
 class AnswerCategoryAdapter(list: MutableList<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {
    init {
        addItemType(TYPE_TITLE, R.layout.vh_anwser_category_title)
        addItemType(TYPE_ITEM, R.layout.vh_anwser_category)
    }
    companion object {
        /**
         * Public read-only views of the private type constants, so code outside the adapter can
         * tag entries with the matching layout.
         */
        val typeTitle: Int
            get() {
                return TYPE_TITLE
            }
        private val TYPE_TITLE = 7

        val typeItem: Int
            get() {
                return TYPE_ITEM
            }
        private val TYPE_ITEM = 8
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        val itemViewType = helper.itemViewType
        if (itemViewType == TYPE_ITEM) {
            val data = item as AnswerCategoryReturn.CategoryInfo

            helper.setText(R.id.tv_category_title, data.title.toString())

            val sdv = helper.getView<SimpleDraweeView>(R.id.sdv_category_cover)
            // Two cards share a row: on a 1080px screen where dp2px(5f) is 15, each cover is
            // (1080-15)/2 = 532px wide, and integer division drops the half pixel.
            val width = (ScreenUtils.getDisplayMetrics(context).widthPixels - DensityUtil.dp2px(context, 5f)) / 2
            ImageLoader.loadResizedImage(sdv, data.cover, width)
        }
    }
}

/*
 * Binds a question list with four row kinds: a top row, title rows showing a question and its
 * formatted answer, child rows, and a bottom row. Tapping a child row opens a detail screen for
 * that child's id. The bottom row shows a customer-service WeChat id read from stored config. Taps
 * on the more icon go through the adapter's child-click mechanism for the host to handle. Top rows
 * get their layout but no data binding.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter
import com.jalmerio.ansquestion.model.data.QuesData
import com.jalmerio.ansquestion.view.activity.QuestionsDetailAcitivity

class QuestionsListAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    companion object {
        /**
         * These view type keys make each item's itemType select both the layout registered in init
         * and the bind method in bindItem.
         */
        val titleItemType = 10
        val childItemType = 11
        val bottomItemType = 12
        val topItemType = 14
    }

    init {
        addItemType(topItemType, R.layout.vh_top)
        addItemType(titleItemType, R.layout.vh_questions_title)
        addItemType(childItemType, R.layout.vh_questions_child)
        addItemType(bottomItemType, R.layout.vh_questions_bottom)
        // Clicks on the "more" icon go to the adapter's item-child click listener.
        addChildClickViewIds(R.id.iv_que_more)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindItem(holder, item)
    }

    protected fun bindItem(holder: BaseViewHolder, item: MultiItemEntity) {
        // Dispatches on item.itemType, not on the holder's type; topItemType and any unregistered
        // type fall through with nothing bound.
        when (item.itemType) {
            // The casts assume title items are QuesData and child items are QuesChildData.
            titleItemType -> bindTitle(holder, item as QuesData)
            childItemType -> bindChild(holder, item as QuesData.QuesChildData)
            bottomItemType -> bindBottom(holder)
        }
    }

    private fun bindTitle(holder: BaseViewHolder, data: QuesData) {
        holder.setText(R.id.tv_que_title, data.question)
        val view = holder.getView<TextView>(R.id.tv_que_content)
        view.text = StringUtils.formatText(data.answer)
    }

    private fun bindChild(holder: BaseViewHolder, child: QuesData.QuesChildData) {
        holder.setText(R.id.tv_que_child_title, child.title)
        // A new listener is set on every bind, replacing the one left on a recycled view, so a tap
        // always uses this row's id.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                QuestionsDetailAcitivity.start(context, child.id)
            }
        })
    }

    private fun bindBottom(holder: BaseViewHolder) {
        // The contact info is stored config text parsed as JSON. If it does not parse, or WeChatId
        // is missing, null or empty, tv_kf_info keeps its layout text.
        val jsonObject =
            GsonUtils.toJsonObject(ConfigHelper.getInstance().getString(LauncherPresenter.keys.contactInfoKey))
        if (jsonObject != null) {
            // takeUnless drops a JSON null so getAsString is never called on a JsonNull value.
            val wechatId = jsonObject.get("WeChatId")?.takeUnless { it.isJsonNull }?.getAsString()
            if (StringUtils.isNotEmpty(wechatId)) {
                holder.setText(R.id.tv_kf_info, "客服微信：" + wechatId)
            }
        }

    }
}

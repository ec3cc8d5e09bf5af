/*
 * Lists answer-rush rankings plus a "more" row, each type mapped to its own layout. Ranking rows
 * show rank, avatar, name, count and coin, and they report taps through an optional
 * ItemClickListener set by the host. The "more" row handles its own tap by sending a tracking
 * event and opening the full ranking screen.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.analytics.agent.EventTracker
import com.obdeno.common.util.ExternalBrowser
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.AnswerOnrushReturn
import com.jalmerio.ansquestion.view.activity.RankAnswerActivity

class AnswerOnrushAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(TYPE_ITEM, R.layout.vh_answer_onrush_item)
        addItemType(TYPE_MORE, R.layout.vh_answer_onrush_more_item)
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps on ranking rows do nothing
     * before then; because the setter is private, that function is the only way to assign it.
     */
    var listener:ItemClickListener?=null
        private set

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        val viewType = helper.itemViewType
        if (viewType == TYPE_ITEM) {
            // TYPE_ITEM entries must be ListData, or the cast throws; any other type is left
            // unbound.
            bindRushItem(helper, item as AnswerOnrushReturn.ListData)
        } else if (viewType == TYPE_MORE) {
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A second tap within the repeated-click guard's interval does nothing, and no
                    // tracking event is sent either.
                    if (!ExternalBrowser.canClick()) return
                    EventTracker.track(context, TrackEvent.See_more_rankings.code)

                    RankAnswerActivity.launch(context)
                }
            })
        }
    }

    private fun bindRushItem(holder: BaseViewHolder, item: AnswerOnrushReturn.ListData) {
        holder.setText(R.id.tv_serial_num, item.rank_id.toString())
        holder.getView<SimpleDraweeView>(R.id.sdv_onrush_award).setImageURI(item.avatar)
        holder.setText(R.id.tv_onrush_award_name, item.nick_name)
        // The count is shown with a fixed suffix appended, so a value of 12 is displayed as "12"
        // followed by that character.
        holder.setText(R.id.tv_onrush_award_subject, item.get_value.toString() + "题")
        holder.setText(R.id.tv_ranking_money_one, item.coin)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reports the item bound at this time; rebinding the holder replaces this listener
                // with one for the new item.
                listener?.onItemClick(item)
            }


        })
    }


    companion object {
        /**
         * Hex 257 and 258; addItemType only needs them to differ so each maps to its own layout.
         */
        private val TYPE_ITEM = 0x101
        private val TYPE_MORE = 0x102

        val typeItem: Int
            get() {
                return AnswerOnrushAdapter.TYPE_ITEM
            }

        val typeMore: Int
            get() {
                return AnswerOnrushAdapter.TYPE_MORE
            }
    }

  interface ItemClickListener{

      fun onItemClick(item:AnswerOnrushReturn.ListData)

  }


}

/*
 * Binds the time slots of a challenge into a list, showing each slot's start time, its amount and
 * an action button. The slot's status sets the button's background, label, text colour and click
 * handler. Statuses 0 and 1 pass taps to the registered ChallengeListener, while -1, 2 and 3 use
 * the shared listeners that only show a toast. Binding a status-1 slot also stores its position in
 * selectedPosition, so that value follows the last status-1 row bound, not the row tapped.
 */
package com.jalmerio.ansquestion.view.adapter

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn

class MillionChallengeAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Its setter is private, so it is set through setChallengeListener; it is read at tap time, so
     * rows bound before registration still reach it.
     */
    var listener: ChallengeListener? = null
        private set
    /**
     * Stays -1 until a status-1 row is bound, and binding rows with other statuses later never
     * resets it.
     */
    var selectedPosition = -1
        private set

    constructor(data: MutableList<MultiItemEntity>) : super(data) {
        addItemType(itemType, R.layout.vh_million_challenge)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: MultiItemEntity) {
        if (helper.itemViewType == itemType) {
            // The cast assumes every item of this view type is a Timelist.
            bindTimeline(helper, item as MillionChallengeReturn.Timelist)
        }
    }

    private fun bindTimeline(holder: BaseViewHolder, timeline: MillionChallengeReturn.Timelist) {

        val view = holder.getView<TextView>(R.id.tv_in)

        holder.setText(R.id.tv_challenge_time,timeline.start)
        // The amount gets a full-width yen prefix, so num 100 shows ￥100.
        holder.setText(R.id.tv_challenge_money,"￥"+timeline.num)

        // A status outside -1..3 matches no branch, so a recycled view keeps the previous row's
        // background, label and click handler.
        when (timeline.status) {
            //已结束
            -1 -> {
                view.setBackgroundResource(R.mipmap.ic_challenge_over)
                view.text = "已结束"
                view.setTextColor(Color.parseColor("#FFFFFF"))
                view.setOnClickListener(EndedClickListener)

            } //提醒我
            0 -> {
                view.setBackgroundResource(R.mipmap.ic_challenge_remind)
                view.text = "提醒我"
                view.setTextColor(Color.parseColor("#67A8F1"))
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (listener != null) {
                            listener!!.onChallengeClicked(timeline)
                        }
                    }
                })
            } //进入
            1 -> {
                // This is the position at bind time; inserts or removals made later can leave it
                // stale until the row is bound again.
                selectedPosition = holder.position
                view.setBackgroundResource(R.mipmap.ic_challenge_in)
                view.text = "进入"
                view.setTextColor(Color.parseColor("#FFFFFF"))
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Log.e("TAG",timeline.start)
                        if (listener != null) {
                            listener!!.onChallengeClicked(timeline)
                        }
                    }
                })
            }
            //已参与
            2 -> {
                view.setBackgroundResource(R.mipmap.ic_challenge_over)
                view.text = "已参与"
                view.setTextColor(Color.parseColor("#FFFFFF"))
                view.setOnClickListener(ParticipatedClickListener)
            } //已预约
            3 -> {
                view.setBackgroundResource(R.mipmap.ic_challenge_appointment)
                view.text = "已预约"
                view.setTextColor(Color.parseColor("#FFFFFF"))
                view.setOnClickListener(AppointedClickListener)
            }
        }
    }

    fun setChallengeListener(listener: ChallengeListener) {
        this.listener = listener
    }

    interface ChallengeListener {
        fun onChallengeClicked(item: MillionChallengeReturn.Timelist)
    }

    companion object {
        /**
         * View type key registered in the constructor; bindItem skips holders of any other type.
         */
        val itemType = 257
    }
}

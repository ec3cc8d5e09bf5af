/*
 * Shows a list of timed entries, each an AntiepidemicReturn.Timelist, in one row layout with the
 * start time, a balance count and a status button. bindTimelist chooses the button's background,
 * text, colour and click action from the entry's status. Taps that reach the callback go to the
 * single OnTimelistClickListener stored through setOnTimelistClickListener. Binding an enterable
 * row also records its adapter position in selectedPosition, which outside code can read but only
 * binding writes.
 */
package com.jalmerio.ansquestion.view.adapter

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn

/**
 * Entities must report timelistItemType as their item type; convert binds no other type, so rows
 * of any other type are left as their layout inflates them.
 */
class AntiepidemicAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(
            timelistItemType,
            R.layout.vh_antiepidemic_item
        )
    }


    /**
     * Read when a button is tapped, not when the row is bound, so a listener set after the rows
     * appear still gets those taps; while it is null, those taps do nothing.
     */
    var listener: OnTimelistClickListener? = null
        private set

    fun setOnTimelistClickListener(listener: OnTimelistClickListener) {
        this.listener = listener
    }


    /**
     * 状态为可进入的条目位置
     */
    var selectedPosition = -1
        private set


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when(helper.itemViewType) {
            timelistItemType ->{
                // The cast assumes every row of this type is an AntiepidemicReturn.Timelist; any
                // other entity throws ClassCastException here.
                bindTimelist(helper, item as AntiepidemicReturn.Timelist)
            }

        }
    }

    /**
     * 绑定活动列表
     */
    private fun bindTimelist(holder: BaseViewHolder, timelist: AntiepidemicReturn.Timelist) {
        // tvIn is reused by recycled holders, so each status branch below resets its background,
        // text, colour and click listener; a status other than -1, 0, 1, 2 or 3 leaves all four as
        // an earlier bind set them.
        val tvIn = holder.getView<TextView>(R.id.tv_in)
        holder.setText(R.id.tv_challenge_time, timelist.start)
        // The balance is joined with 个, so a num_balance of "30" shows as "30个".
        holder.setText(R.id.tv_challenge_money, timelist.num_balance + "个")

        // Statuses 0 and 1 forward clicks to the listener. Statuses -1, 2 and 3 show a toast on
        // click.
        when (timelist.status) {
            0 -> { //未进入
                tvIn.setBackgroundResource(R.mipmap.ic_challenge_in)
                tvIn.text = "预约"
                tvIn.setTextColor(Color.parseColor("#FFFFFF"))
                tvIn.setOnClickListener {
                    listener?.onTimelistClick(timelist)
                }
            }
            1 -> { //进入答题
                // This is the only write to selectedPosition: it holds the position of the last
                // status-1 row bound, stays -1 until one is bound, and is not cleared when that
                // row is later bound with another status.
                selectedPosition = holder.position
                tvIn.setBackgroundResource(R.mipmap.ic_challenge_in)
                tvIn.text = "进入"
                tvIn.setTextColor(Color.parseColor("#FFFFFF"))
                tvIn.setOnClickListener {//点击去答题
                    Log.e("TAG", timelist.start)
                    listener?.onTimelistClick(timelist)
                }
            }
            -1 -> { //已结束
                tvIn.setBackgroundResource(R.mipmap.ic_challenge_over)
                tvIn.text = "已结束"
                tvIn.setTextColor(Color.parseColor("#FFFFFF"))
                tvIn.setOnClickListener { ToastUtils.instance.showToast("已结束") }
            }
            2 -> { //已参与
                tvIn.setBackgroundResource(R.mipmap.ic_challenge_over)
                tvIn.text = "已参与"
                tvIn.setTextColor(Color.parseColor("#FFFFFF"))
                tvIn.setOnClickListener(JoinedClickListener)
            }
            3 -> { //已预约
                // Status 3 alone uses a plain white background with blue text instead of an image
                // background.
                tvIn.setBackgroundColor(Color.parseColor("#ffffff"))
                tvIn.text = "已预约"
                tvIn.setTextColor(Color.parseColor("#67A8F1"))
                tvIn.setOnClickListener(BookedClickListener)
            }
        }
    }

    interface OnTimelistClickListener {
        fun onTimelistClick(timelist: AntiepidemicReturn.Timelist)
    }

    companion object {

        /**
         * The base adapter picks the layout by this key, so it must equal the itemType the
         * Timelist entities report.
         */
        private val timelistItemType = 257

        /**
         * Stateless singletons shared by every row, since these taps only show a fixed toast and
         * need nothing from the row.
         */
        private object JoinedClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtils.instance.showToast("已参与")
            }
        }

        private object BookedClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtils.instance.showToast("已预约")
            }
        }
    }
}

/*
 * Shows a list of sign-in days, each a SignInfo, and gives every row one of the states laid out in
 * item_sign: reward claimed, video reward claimable, unsigned, or box award for an unsigned last
 * row. Which state a row gets depends on its is_sign and is_video flags, on signType and on
 * claimRow. claimRow is written during binding, so the claimable row follows the order in which
 * rows are first bound and is kept for the adapter's lifetime.
 */
package com.jalmerio.ansquestion.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.SignInfo

/**
 * 宝箱签到日期adapter
 */
class BoxSignAdapter(private val signType: Int, datas: MutableList<MultiItemEntity>, context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas){
    /**
     * Only when signType is 1 does a row enter the "claim video reward" state: the first signed
     * row without its video that is bound, which keeps that state on every later bind.
     */
    private var claimRow: SignInfo? = null
    /**
     * Entities must report item type 1 to get item_sign; convert binds every row as a sign row
     * whatever its type.
     */
    init {
        addItemType(
            1,
            R.layout.item_sign
        )
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        bindSignItem(helper, item)
    }
    /**
     * 绑定签到item
     */
    private fun bindSignItem(holder: BaseViewHolder, item: MultiItemEntity) {
        // The cast throws ClassCastException for any entity that is not a SignInfo.
        item as SignInfo
        val mLlSign = holder.getView<RelativeLayout>(R.id.ll_sign)
        val mIvSignRedBag = holder.getView<ImageView>(R.id.iv_sign_get_red_bag)
        val mTvGemNum = holder.getView<TextView>(R.id.tv_gem_num)
        val mLlSigned = holder.getView<RelativeLayout>(R.id.ll_signed)
        val mIvSigned = holder.getView<ImageView>(R.id.iv_sign_signed)
        val mTvGemNum2 = holder.getView<TextView>(R.id.tv_gem_num2)

        val mLlSignCurrent = holder.getView<RelativeLayout>(R.id.ll_sign_current)
        val mTvSignGetCurrent = holder.getView<TextView>(R.id.tv_sign_get_current)
        val mTvGemNum3 = holder.getView<TextView>(R.id.tv_gem_num3)
        val mLlSignAwardCurrent = holder.getView<RelativeLayout>(R.id.ll_sign_award)
        val mIvSignAward = holder.getView<ImageView>(R.id.iv_sign_award)
        val mTvSignDay = holder.getView<TextView>(R.id.tv_sign_day)

        // The day label is set before the state checks; the claimed branch then replaces it with
        // 已领 and the claim branch with 点击领, so daytxt "3" keeps 第3天 only in the unsigned and box
        // layouts.
        mTvGemNum.text = item.signPoint
        mTvSignDay.text = "第" + item.daytxt + "天"
        // Checked in priority order: signed with video claimed, then signed with video unclaimed
        // on the claim row, otherwise unsigned.
        if (item.is_sign == 1 && item.is_video == 1) { //已签到
            mLlSign.visibility = View.GONE

            mLlSignCurrent.visibility = View.GONE
            mLlSigned.visibility = View.VISIBLE
            mIvSigned.visibility = View.INVISIBLE
            mTvGemNum2.text = item.signPoint
            mTvGemNum2.setTextColor(Color.parseColor("#A19587"))
            mTvSignDay.text = "已领"
        } else if (signType == 1 && item.is_sign == 1 && item.is_video == 0 && (claimRow ?: item) === item) { //已签到，可领取视频奖励
            mLlSign.visibility = View.GONE
            mLlSigned.visibility = View.GONE

            mLlSignCurrent.visibility = View.VISIBLE
            mTvSignGetCurrent.text = "+" + item.videoPoint + "金币"
            mTvGemNum3.visibility = View.INVISIBLE
            mTvSignDay.text = "点击领"
            mTvSignDay.setTextColor(Color.parseColor("#333333"))
            claimRow = item
        } else { //未签到
            mLlSign.visibility = View.VISIBLE
            mIvSignRedBag.visibility = View.INVISIBLE

            mLlSigned.visibility = View.GONE
            mLlSignCurrent.visibility = View.GONE
        }

        //宝箱
        if (holder.position == data.size - 1 && item.is_sign == 0) {
            mLlSign.visibility = View.GONE

            mLlSignCurrent.visibility = View.GONE
            mLlSigned.visibility = View.GONE
            mLlSignAwardCurrent.visibility = View.VISIBLE
        }
    }
}

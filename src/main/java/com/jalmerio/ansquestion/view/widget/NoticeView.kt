/*
 * The flipper holds one full-size TextView per item and cycles through them with two paired slide
 * animations, so only one line is visible at a time.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn

/**
 * Vertical notice board: one line per rolling user (their nickname), flipped upward every 3 s
 * after startFlipping(). A tap on a line reports its index and text.
 */
class NoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    interface OnNoticeClickListener {
        fun onNoticeClick(position: Int, content: String?)
    }

    /**
     * Null means taps on lines are ignored.
     */
    private var listener: OnNoticeClickListener? = null

    init {
        // In milliseconds, so a line stays visible 3000 ms before the next one moves in.
        flipInterval = 3000
        val duration = 500L
        // The new line starts one own height below (Y 1 to 0) and rises into place.
        inAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f).apply { this.duration = duration }
        // The old line rises one own height out of view (Y 0 to -1); both animations last 500 ms,
        // so the two lines move up together.
        outAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f).apply { this.duration = duration }
    }

    /** Replaces the lines; flipping goes on if it was running. */
    fun setNoticeList(list: List<AntiepidemicReturn.TodayRolldata>) {
        // Old lines are dropped first, so an empty list leaves the board blank.
        removeAllViews()
        list.forEachIndexed { index, item ->
            val tv = TextView(context)
            tv.text = item.user_nickname
            tv.setSingleLine()
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.gravity = Gravity.CENTER_VERTICAL
            tv.setTextColor(Color.WHITE)
            tv.textSize = 12f
            // The listener is read at tap time, so one set after setNoticeList still receives
            // taps.
            tv.setOnClickListener { listener?.onNoticeClick(index, item.user_nickname) }
            // Each line fills the flipper, so the self-relative slides move exactly one line
            // height.
            addView(tv, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun setOnNoticeClickListener(listener: OnNoticeClickListener?) {
        this.listener = listener
    }
}

/*
 * Draws a countdown as a filling ring with a label showing the seconds left. A CountDownHelper
 * calls onTick every interval. Each tick adds interval to timeProgress, mirrors it onto the ring
 * and updates the label. When the count reaches the ring's max, the timer is cancelled and the
 * listener is told. pause and resume only flip isPause while the timer keeps ticking.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.AppIds

/**
 * Needs child views pb_gem (a GemRoundProgressBar) and tv_gem. timer exists only after
 * onFinishInflate, so calling start or reset, or detaching, before inflation throws.
 */
class GemProgressView : LinearLayout {

    lateinit var timer: CountDownHelper
    /**
     * Elapsed count in milliseconds, compared against the ring max of seconds * 1000.
     */
    var timeProgress: Int = 0
    private var answerCountListener: GemProgressView.AnswerCountListener? = null
    /**
     * Starts as true, so no tick advances the count before start is called.
     */
    var isPause = true
    /**
     * Passed to timer.start and also added on each tick, so the count is ticks times interval.
     */
    var interval: Long = 10
    var answerTime = 20
    lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        timer = CountDownHelper()
        timer.setListener(object : CountDownHelper.CountDownListener {

            // Called on every timer tick: advances the progress unless paused
            override fun onTick() {
                Logger.log("isPause=$isPause ----time=$timeProgress")
                if (!isPause) {
                    // With start(20) and interval 10, the count reaches 20000 after 2000 ticks.
                    // The following tick takes this branch.
                    if (timeProgress >= findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max) {

                        findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).progress = findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max

                        if (!timer.isCancelled()) {
                            timer.cancel()
                        }
                        // Setting isPause here sends any later ticks to the paused branch, so
                        // onCountdownEnd fires only once per run unless resume is called.
                        isPause = true

                        findViewById<TextView>(AppIds.ViewIds.tv_gem).text = "0"

                        answerCountListener?.onCountdownEnd()

                    } else {
                        // Each tick adds the interval, the time that passed. An overshoot past
                        // max is clamped here and ends on the next tick.
                        timeProgress += interval.toInt()
                        if (timeProgress > findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max) {
                            findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).progress = findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max
                        } else {
                            // Below max, the remainder equals timeProgress itself.
                            findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).progress = timeProgress % findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max
                        }


                        // For example, with answerTime 20 and timeProgress 4500, the label shows
                        // 20 - 4 = 16.
                        findViewById<TextView>(AppIds.ViewIds.tv_gem).text = "${answerTime - (timeProgress / 1000)}"
                    }
                } else {
                    // While paused, the timer still runs, and each tick redraws the stored count
                    // without advancing it.
                    Logger.log("暂停中==" + timeProgress % findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max)
                    findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).progress = timeProgress
                }
            }
        })

    }

    /**
     * Resets the count, sizes the ring to seconds * 1000 and starts ticking. For example,
     * start(30) gives a max of 30000.
     */
    fun start(seconds: Int) {
        isPause = false

        answerTime = seconds
        timeProgress = 0
        findViewById<GemRoundProgressBar>(AppIds.ViewIds.pb_gem).max = seconds * 1000
        timer.start(interval)
    }

    fun setAnswerCountListener(listener: AnswerCountListener?) {
        answerCountListener = listener
    }

    /**
     * Only sets the flag. Ticks continue, but they no longer add time.
     */
    fun pause() {
        isPause = true
    }

    fun resume() {
        isPause = false
    }


    /**
     * Leaves isPause and the ring's drawn progress as they are. Ticking resumes only after start
     * is called again.
     */
    fun reset() {
        timeProgress = 0
        timer.cancel()
    }

    /**
     * Only logs. Progress is neither saved nor restored here.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> {
                Logger.log("-可见---取出timeProgress=$timeProgress--isPause=$isPause==")
            }
            View.INVISIBLE, View.GONE -> {
                Logger.log("-不可见---保存进度---timeProgress=$timeProgress---isPause=$isPause")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops ticks once the view leaves its window.
        timer.cancel()
    }

    /**
     * Called from the tick that finds the count at or past the ring max.
     */
    interface AnswerCountListener {
        fun onCountdownEnd()
    }
}

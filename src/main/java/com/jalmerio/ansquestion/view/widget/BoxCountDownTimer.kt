package com.jalmerio.ansquestion.view.widget

import android.os.CountDownTimer

/**
 * CountDownTimer for the box, challenge and card countdowns. Subclasses give onTick and onFinish;
 * start(fullCount) starts it, where fullCount tells whether the whole duration is counted (true)
 * or only the remainder of an earlier countdown (false).
 *
 * The companion values are shared by every timer: lastFinishTime is written by callers when a
 * countdown ends, and later countdowns are measured from it; isFinished and isBackground are
 * flags callers may set, both false by default.
 */
abstract class BoxCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

    /** What the last start call passed: true for a whole countdown, false for a remainder. */
    var isFullCount = true
        private set

    fun start(fullCount: Boolean): BoxCountDownTimer {
        isFullCount = fullCount
        start()
        return this
    }

    companion object {
        @JvmStatic
        var lastFinishTime: Long = 0

        @JvmStatic
        var isFinished: Boolean = false

        @JvmStatic
        var isBackground: Boolean = false
    }
}

package com.obdeno.common.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Verification-code button: startCountDown() disables it and shows the seconds left ("59s" ...),
 * then it shows the initial text again and is enabled. The countdown stops when the view leaves
 * the window.
 */
class TimeButton : AppCompatButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var initialText: CharSequence = text
    private var timer: CountDownTimer? = null

    /** Length of one countdown in milliseconds. */
    var totalMillis = 60_000L

    fun setIdleText(text: String): TimeButton {
        initialText = text
        if (timer == null) this.text = text
        return this
    }

    fun startCountDown() {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(totalMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    private fun reset() {
        timer?.cancel()
        timer = null
        text = initialText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (timer != null) reset()
    }
}

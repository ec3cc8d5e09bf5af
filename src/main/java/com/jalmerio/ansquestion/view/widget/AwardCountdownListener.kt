/*
 * Drives a seconds countdown label: each tick lowers the shared counter and prints it, and once it
 * reaches zero the helper is stopped, the label hidden and the image shown.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import kotlin.jvm.internal.Ref

class AwardCountdownListener(
    private val secondsRef: Ref.IntRef,
    private val textRef: Ref.ObjectRef<*>,
    private val helperRef: Ref.ObjectRef<*>,
    private val imageView: ImageView
) : CountDownHelper.CountDownListener {

    override fun onTick() {
        // Example: starting at 3, the ticks show 2s, 1s, then 0s, and the third tick ends the
        // countdown.
        secondsRef.element--
        (textRef.element as TextView).text = "${secondsRef.element}s"
        // Using <= also ends a countdown that started at zero or below, after showing a negative
        // value once.
        if (secondsRef.element <= 0) {
            (helperRef.element as CountDownHelper).stop()
            (textRef.element as TextView).visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import kotlin.jvm.internal.Ref

internal class DoubleAwardCountdownCallback(
    private val seconds: Ref.IntRef,
    private val textRef: Ref.ObjectRef<TextView>,
    private val helperRef: Ref.ObjectRef<CountDownHelper>,
    private val imageRef: Ref.ObjectRef<ImageView>,
) : CountDownHelper.CountDownListener {
    /**
     * Decrements before display, so a start of 5 shows 4s first and 0s on the fifth tick.
     */
    override fun onTick() {
        seconds.element--
        textRef.element.text = "${seconds.element}s"
        // Uses <=, so a start of 0 shows -1s once and then stops.
        if (seconds.element <= 0) {
            helperRef.element.stop()
            textRef.element.visibility = View.GONE
            imageRef.element.visibility = View.VISIBLE
        }
    }
}

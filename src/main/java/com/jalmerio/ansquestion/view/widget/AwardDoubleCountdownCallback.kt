package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import kotlin.jvm.internal.Ref

/**
 * Like DoubleAwardCountdownCallback, but the image is held directly, not through a ref.
 */
internal class AwardDoubleCountdownCallback(
    private val seconds: Ref.IntRef,
    private val textRef: Ref.ObjectRef<TextView>,
    private val helperRef: Ref.ObjectRef<CountDownHelper>,
    private val image: ImageView,
) : CountDownHelper.CountDownListener {
    override fun onTick() {
        // Decrements before display, so a start of 3 shows 2s, 1s, 0s and stops on the third tick.
        seconds.element--
        textRef.element.text = "${seconds.element}s"
        if (seconds.element <= 0) {
            helperRef.element.stop()
            textRef.element.visibility = View.GONE
            image.visibility = View.VISIBLE
        }
    }
}

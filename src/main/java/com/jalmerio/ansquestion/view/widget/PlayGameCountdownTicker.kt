/*
 * Countdown listener that shows the remaining seconds and, when the count reaches zero, stops the
 * countdown helper and swaps the text for a close image.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.CountDownHelper.CountDownListener
import kotlin.jvm.internal.Ref

class PlayGameCountdownTicker(
    private val countdownSource: Ref.IntRef,
    private val countdownView: Ref.ObjectRef<*>,
    private val countdownHelper: Ref.ObjectRef<*>,
    private val closeImage: ImageView
) : CountDownListener {

    override fun onTick() {
        // Decrements before display: at 1, the tick shows "0s", then cancels the helper and
        // reveals the close image.
        countdownSource.element--
        (countdownView.element as TextView).text = "${countdownSource.element}s"
        // The check uses <= rather than ==, so a count that starts at 0 also stops on its first
        // tick, which first shows "-1s".
        if (countdownSource.element <= 0) {
            (countdownHelper.element as CountDownHelper).cancel()
            (countdownView.element as TextView).visibility = View.GONE
            closeImage.visibility = View.VISIBLE
        }
    }
}

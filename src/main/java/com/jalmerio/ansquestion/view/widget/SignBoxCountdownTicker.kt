/*
 * Countdown listener for the sign box that lowers the remaining seconds each tick and shows them
 * with an "s" suffix. At zero it cancels the helper and reveals the close image.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.CountDownHelper.CountDownListener
import kotlin.jvm.internal.Ref

class SignBoxCountdownTicker(
    private val countdownSource: Ref.IntRef,
    private val countdownView: Ref.ObjectRef<*>,
    private val countdownHelper: Ref.ObjectRef<*>,
    private val closeImage: ImageView
) : CountDownListener {

    override fun onTick() {
        // The count drops before it is shown, so starting from 3 the ticks show "2s", "1s" and
        // "0s", and then the close image appears.
        countdownSource.element--
        (countdownView.element as TextView).text = "${countdownSource.element}s"
        if (countdownSource.element <= 0) {
            (countdownHelper.element as CountDownHelper).cancel()
            (countdownView.element as TextView).visibility = View.GONE
            closeImage.visibility = View.VISIBLE
        }
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.CountDownHelper.CountDownListener
import kotlin.jvm.internal.Ref

/**
 * Values are pulled from the holders on each tick, so later reassignment is seen.
 */
class GetMoneyCountdownTicker(
    private val countdownSource: Ref.IntRef,
    private val countdownView: Ref.ObjectRef<*>,
    private val countdownHelper: Ref.ObjectRef<*>,
    private val closeImage: ImageView
) : CountDownListener {

    override fun onTick() {
        // The count is reduced before display: from 2, the ticks show "1s", then "0s" and the
        // countdown ends.
        countdownSource.element--
        (countdownView.element as TextView).text = "${countdownSource.element}s"
        if (countdownSource.element <= 0) {
            (countdownHelper.element as CountDownHelper).cancel()
            (countdownView.element as TextView).visibility = View.GONE
            closeImage.visibility = View.VISIBLE
        }
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.CountDownHelper.CountDownListener
import kotlin.jvm.internal.Ref

/**
 * The holders are read on every tick, so values assigned after construction are used.
 */
class CountdownTicker(
    private val countdownSource: Ref.IntRef,
    private val countdownView: Ref.ObjectRef<*>,
    private val countdownHelper: Ref.ObjectRef<*>,
    private val closeImage: ImageView
) : CountDownListener {

    override fun onTick() {
        // The count drops before it is shown: from 5, the first tick shows "4s". Reaching 0 stops
        // the helper and swaps the text for the close image.
        countdownSource.element--
        (countdownView.element as TextView).text = "${countdownSource.element}s"
        if (countdownSource.element <= 0) {
            (countdownHelper.element as CountDownHelper).cancel()
            (countdownView.element as TextView).visibility = View.GONE
            closeImage.visibility = View.VISIBLE
        }
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * On each click, onFinish of the supplied FinishListener runs; without a listener the click is
 * ignored.
 */
internal class SuccessBackClickListener(private val listener: FinishListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

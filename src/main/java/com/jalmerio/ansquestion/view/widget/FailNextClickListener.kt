package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * Clicks are ignored when the listener is null.
 */
internal class FailNextClickListener(private val listener: FinishListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

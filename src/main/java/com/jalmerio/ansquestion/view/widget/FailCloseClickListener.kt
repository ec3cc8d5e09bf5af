package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * With a null listener this click handler does nothing.
 */
internal class FailCloseClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

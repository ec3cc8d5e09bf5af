package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * Clicks do nothing unless a listener was supplied.
 */
internal class DelayedButtonClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

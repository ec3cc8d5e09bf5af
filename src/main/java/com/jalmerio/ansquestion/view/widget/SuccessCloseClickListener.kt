package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * Any click calls the FinishListener's onFinish when one was supplied; otherwise the click does
 * nothing.
 */
internal class SuccessCloseClickListener(private val listener: FinishListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

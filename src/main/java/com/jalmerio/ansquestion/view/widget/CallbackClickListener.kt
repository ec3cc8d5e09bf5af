package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * Runs a callback when clicked.
 *
 * @param listener The [FinishListener] whose onFinish() is called; safe to be null.
 */
class CallbackClickListener(private val listener: FinishListener?) : View.OnClickListener {
    /**
     * A null listener makes the click do nothing; the check also lets the property be smart-cast.
     */
    override fun onClick(v: View) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

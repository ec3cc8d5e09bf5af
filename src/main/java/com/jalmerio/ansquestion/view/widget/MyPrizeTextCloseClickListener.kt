/*
 * Passes each click on as onFinish of the FinishListener; nothing happens when the listener is
 * null.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

internal class MyPrizeTextCloseClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onFinish()
    }
}

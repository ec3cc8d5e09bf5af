/*
 * Calls the FinishListener's onFinish on every click; with a null listener clicks are simply
 * ignored.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

internal class MyPrizeFailCloseClickListener(private val listener: FinishListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener != null) {
            listener.onFinish()
        }
    }
}

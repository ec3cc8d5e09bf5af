/*
 * Each click triggers onFinish on the given FinishListener, or nothing when it is null.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

internal class WrongCloseClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onFinish()
    }
}

/*
 * Forwards every click to the FinishListener's onFinish; a null listener makes clicks do nothing.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

internal class MaskWrongCloseClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onFinish()
    }
}

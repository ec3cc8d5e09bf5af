/*
 * Every click runs onFinish of the given FinishListener; a null listener leaves clicks without
 * effect.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

internal class MyPrizeMaxTextCloseClickListener(private val listener: FinishListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onFinish()
    }
}

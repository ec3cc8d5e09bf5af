package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.callback.FinishListener

/**
 * No listener means the click has no effect.
 */
internal class DelayedCloseClickListener(private val listener: FinishListener?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onFinish()
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View
import c.a.a.c_2
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.widget.ButtonDialogs.BaseDialog

/**
 * Posts the four refresh events (answer, make money, small game, home), then dismisses the dialog.
 */
class RefreshEventsDismissListener(private val dialog: BaseDialog) : View.OnClickListener {
   override fun onClick(v: View) {
        // All four events are posted before the dialog is dismissed, in this fixed order.
        c_2.a().f(EventType.REFRESH_ANSWER)
        c_2.a().f(EventType.REFRESH_MAKEMONEY)
        c_2.a().f(EventType.REFRESH_SMALLGAME)
        c_2.a().f(EventType.REFRESH_HOME)
        dialog.dismiss()
    }
}

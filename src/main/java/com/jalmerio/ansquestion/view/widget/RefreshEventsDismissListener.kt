package com.jalmerio.ansquestion.view.widget

import android.view.View
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Posts the four refresh events (answer, make money, small game, home), then dismisses the dialog.
 */
class RefreshEventsDismissListener(private val dialog: CustomDialog) : View.OnClickListener {
   override fun onClick(v: View) {
        // All four events are posted before the dialog is dismissed, in this fixed order.
        EventBus.getDefault().post(EventType.REFRESH_ANSWER)
        EventBus.getDefault().post(EventType.REFRESH_MAKEMONEY)
        EventBus.getDefault().post(EventType.REFRESH_SMALLGAME)
        EventBus.getDefault().post(EventType.REFRESH_HOME)
        dialog.dismiss()
    }
}

/*
 * Posts five REFRESH events on the default EventBus when clicked, then dismisses the dialog.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.state.EventType
import de.greenrobot.event.EventBus
class RefreshClickListener(
    private val context: Context,
    private val dialog: DialogFactory.CustomDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Does nothing unless the context is an Activity that is not finishing; in that case no
        // event is posted and the dialog stays open.
        if (context is Activity && !context.isFinishing) {
            EventBus.getDefault().post(EventType.REFRESH_ANSWER)
            EventBus.getDefault().post(EventType.REFRESH_MAKEMONEY)
            EventBus.getDefault().post(EventType.REFRESH_SMALLGAME)
            EventBus.getDefault().post(EventType.REFRESH_HOME)
            EventBus.getDefault().post(EventType.REFRESH_ANSWER_ONRUSH)
            // Dismissal comes after all five posts, so it is skipped together with them whenever
            // the guard fails.
            dialog.dismiss()
        }
    }
}

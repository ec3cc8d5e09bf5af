/*
 * Click listener that posts the refresh-answer event on the default EventBus and closes the
 * dialog, but only while the hosting activity is alive.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class RefreshAnswerClickListener(
    private val context: Context,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A context that is not an Activity, or one that is finishing, makes the click do nothing:
        // no post and no dismissal.
        if (context is Activity && !context.isFinishing) {
            EventBus.getDefault().post(EventType.REFRESH_ANSWER_ONRUSH)
            (dialog.element as CustomDialog).dismiss()
        }
    }
}

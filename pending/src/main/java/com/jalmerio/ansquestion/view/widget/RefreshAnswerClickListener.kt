package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import c.a.a.c_2
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class RefreshAnswerClickListener(
    private val context: Context,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Both the event post and the dismissal are skipped unless the context is a live Activity.
        if (context is Activity && !context.isFinishing) {
            c_2.a().f(EventType.REFRESH_ANSWER_ONRUSH)
            (dialog.element as CustomDialog).dismiss()
        }
    }
}

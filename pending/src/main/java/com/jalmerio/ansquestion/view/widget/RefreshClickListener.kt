package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.state.EventType
import c.a.a.c_2

class RefreshClickListener(
    private val context: Context,
    private val dialog: ButtonDialogs.BaseDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // A non-Activity or finishing context skips both the refresh calls and the dismissal,
        // leaving the dialog open.
        if (context is Activity && !context.isFinishing) {
            c_2.a().f(EventType.REFRESH_ANSWER)
            c_2.a().f(EventType.REFRESH_MAKEMONEY)
            c_2.a().f(EventType.REFRESH_SMALLGAME)
            c_2.a().f(EventType.REFRESH_HOME)
            c_2.a().f(EventType.REFRESH_ANSWER_ONRUSH)
            dialog.dismiss()
        }
    }
}

/*
 * Click listener that records the invite-friends tracking event, starts sharing with the type
 * string "5" and then closes the dialog.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class FreeCardInviteClickListener(
    private val context: Context,
    private val dialog: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        EventTracker.track(context, TrackEvent.Free_answer_card_Invite_friends.code)
        // Dismissal comes last, so an empty or non-dialog holder throws at the cast only after
        // tracking and sharing have already run.
        AppUiHelper.instance.shareWithFromType(context, "5")
        (dialog.element as CustomDialog).dismiss()
    }
}

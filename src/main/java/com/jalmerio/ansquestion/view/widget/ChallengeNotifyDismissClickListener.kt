/*
 * Posts CHALLENGE_NOTIFY on the default EventBus, logs a line and then closes the dialog it was
 * built with; the clicked view is never read.
 */
package com.jalmerio.ansquestion.view.widget

import android.util.Log
import android.view.View
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.state.EventType

internal class ChallengeNotifyDismissClickListener(private val dialog: DialogFactory.CustomDialog) :
    View.OnClickListener {
    /**
     * Same order as the challenge-two listeners: CHALLENGE_NOTIFY first, then dismiss.
     */
    override fun onClick(v: View?) {
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        // Logged at error level under the fixed tag "TAG".
        Log.e("TAG", "CmdEvent.__createGetChallengesForFreeGameDialog_2")
        dialog.dismiss()
    }
}

package com.jalmerio.ansquestion.view.widget

import android.util.Log
import android.view.View
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.state.EventType

internal class ChallengeTwoVideoClickListener(private val dialog: DialogFactory.CustomDialog) :
    View.OnClickListener {
    /**
     * CHALLENGE_NOTIFY is passed before the dialog is dismissed.
     */
    override fun onClick(v: View?) {
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        // The _1 suffix tells this button apart from the _2 listener.
        Log.e("TAG", "CmdEvent.__createChallengeTwoDialog_1")
        dialog.dismiss()
    }
}

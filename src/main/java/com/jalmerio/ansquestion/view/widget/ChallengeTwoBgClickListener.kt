package com.jalmerio.ansquestion.view.widget

import android.util.Log
import android.view.View
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.state.EventType

internal class ChallengeTwoBgClickListener(private val dialog: DialogFactory.CustomDialog) :
    View.OnClickListener {

    /**
     * CHALLENGE_NOTIFY goes out first, then the dialog closes.
     */
    override fun onClick(v: View?) {
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        // The _2 suffix separates this from the _1 listener.
        Log.e("TAG", "CmdEvent.__createChallengeTwoDialog_2")
        dialog.dismiss()
    }
}

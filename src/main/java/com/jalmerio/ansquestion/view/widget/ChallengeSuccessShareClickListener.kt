package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.g.b.b_2
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper

internal class ChallengeSuccessShareClickListener(private val context: Context) : View.OnClickListener {
    /**
     * Unlike the invite listener, tracking runs with no Activity or finishing check.
     */
    override fun onClick(v: View?) {
        //挑战成功分享统计
        b_2.b(
            context,
            TrackEvent.Challenge_Success_Sharing.code
        )
        //立即分享
        AppUiHelper.shareWithFromType(context)
    }
}

/*
 * Click handler for the challenge-failure share button that records Challenge_Failure_Sharing and
 * then starts sharing through AppUiHelper.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper

internal class ChallengeFailureShareClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        //挑战失败邀请分享统计
        EventTracker.track(
            context, TrackEvent.Challenge_Failure_Sharing.code
        )
        // This is the same share call used by the success and invite listeners; only the tracked
        // event differs.
        AppUiHelper.shareWithFromType(context)
    }
}

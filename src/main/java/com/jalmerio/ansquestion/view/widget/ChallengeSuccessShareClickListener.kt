/*
 * Click handler for the challenge-success share button that tracks Challenge_Success_Sharing and
 * then calls the same share helper as the failure listener, passing the context through unchanged.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper

internal class ChallengeSuccessShareClickListener(private val context: Context) : View.OnClickListener {
    /**
     * Tracking runs on every click, even when the context is not an Activity.
     */
    override fun onClick(v: View?) {
        //挑战成功分享统计
        EventTracker.track(
            context,
            TrackEvent.Challenge_Success_Sharing.code
        )
        //立即分享
        AppUiHelper.shareWithFromType(context)
    }
}

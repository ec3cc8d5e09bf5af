/*
 * Click handler for inviting friends that tracks Invite_friends_to_play only when the context is
 * an Activity that is not finishing. It then starts sharing through AppUiHelper on every click.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper

internal class InviteFriendsClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        //邀请好友次数统计
        if (context is Activity && !context.isFinishing) {
            EventTracker.track(
                context,
                TrackEvent.Invite_friends_to_play.code
            )
        }
        AppUiHelper.shareWithFromType(context)
    }
}

/*
 * Click handler that exchanges a video ad for an extra challenge chance. A click is tracked first,
 * then AdLoader is given a TimerControl. When start() runs, the service is asked for the
 * face-video chance. On success, an award dialog replaces the current dialog and
 * EventType.CHALLENGE_NOTIFY is posted. On error, a toast shows the message.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import de.greenrobot.event.EventBus
import com.analytics.agent.EventTracker
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.TimerControl

internal class ChallengeChanceClickListener(
    private val context: Context,
    private val dialog: DialogFactory.CustomDialog?,
    private val chanceInfo: AntiepidemicReturn.ChanceInfo
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        //点击小视频统计事件
        EventTracker.track(context, TrackEvent.Watch_small_video.code)
        AdLoader.loadVideoAd(context, object : TimerControl {
            override fun start() {
                // When getService() returns null, the safe call skips the request, and the user
                // gets no message.
                val apiService = AppServiceLocator.getService()
                apiService?.getFaceVideoChance(object : ResultCallback<String>() {
                    override fun onSuccess(taskdrawpoint: String) {
                        // The award dialog is shown only if the original dialog exists and is
                        // still showing and the context is an Activity that is not finishing, so a
                        // late reply after the screen closes does nothing. The award dialog is
                        // shown before the old one is dismissed.
                        if (null != dialog && dialog.isShowing && context is Activity && !context.isFinishing) {
                            DialogFactory
                                .showSeeVideoAwardDialog(context, chanceInfo.challenge_face_video)
                                .show()
                            //弹窗消失
                            dialog.dismiss()
                            // Sent with post, not postSticky, so only subscribers registered at
                            // this moment receive it.
                            EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
                        }
                    }

                    override fun onEvent(code: String, error: String) {
                        super.onEvent(code, error)
                        // Shows the error text after the base class has handled the event.
                        ToastUtils.showToast(error)
                    }
                })
            }

            override fun stop() {}
        })
    }
}

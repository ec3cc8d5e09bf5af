/*
 * Plays a video ad through AdLoader and does the reward work in the TimerControl's start().
 * start() first closes the passed dialog, then gets the service from the service locator and calls
 * drawTaskPoints. Its ResultCallback either opens the next new-user dialog and posts refresh
 * events, or shows the error as a toast. stop() does nothing.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Plays a video ad; when it completes, closes the dialog, draws the task points,
 * shows the 'new user gem three' dialog and posts the four refresh events.
 */
class AdRewardClickListener(
    private val context: Context,
    private val dialog: CustomDialog?,
    private val taskId: String,
    private val points: String,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        AdLoader.loadVideoAd(context, object : TimerControl {
            override fun start() {
                // Dismisses only when the dialog exists, is on screen and its Activity is still
                // alive; a non-Activity context skips the dismiss.
                if (dialog != null && dialog.isShowing && context is Activity && !context.isFinishing) {
                    dialog.dismiss()
                }

                val service = AppServiceLocator.getService()
                // With no service the method returns quietly after the dialog is already closed,
                // and no points are drawn.
                if (service == null) return
                // Draws against taskId and points; no per-packet id is sent.
                service.drawTaskPoints(taskId, "", points, object : ResultCallback<Taskdrawpoint>() {
                    override fun onSuccess(taskDrawPoint: Taskdrawpoint) {
                        // The follow-up dialog needs a live Activity, but the four refresh events
                        // below are posted on every success.
                        if (context is Activity && !context.isFinishing) {
                            DialogFactory.showNewUserGemThreeDialog(context, type, taskId, points).show()
                        }
                        EventBus.getDefault().post(EventType.REFRESH_ANSWER)
                        EventBus.getDefault().post(EventType.REFRESH_MAKEMONEY)
                        EventBus.getDefault().post(EventType.REFRESH_SMALLGAME)
                        EventBus.getDefault().post(EventType.REFRESH_HOME)
                    }

                    override fun onEvent(code: String, errorInfo: String) {
                        super.onEvent(code, errorInfo)
                        // After the base handling, the server's error text is shown to the user.
                        ToastUtils.instance.showToast(errorInfo)
                    }
                })
            }

            override fun stop() {
                // No action required when the ad is stopped.
            }
        })
    }
}

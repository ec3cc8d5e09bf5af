/*
 * Requests the points reward for a watched-video task. WebSchemeRedirect hands an instance to
 * AdLoader.loadVideoAd for the watchVideo route, and start() asks the app service to credit the
 * given task id and points. A reply opens the award dialog with the returned title and point
 * count, an error shows a toast, and stop() does nothing.
 */
package com.jalmerio.ansquestion.base.model

import android.app.Activity
import android.content.Context
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory

internal class WatchVideoCallback(private val taskId: String, private val points: String,private val context: Context) : TimerControl {
    override fun start() {
        val service = AppServiceLocator.getService()
        // With no service available the request is skipped, and the user sees neither a dialog nor
        // a toast.
        service?.drawTaskPoints(taskId, "", points, object : ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(taskdrawpoint: Taskdrawpoint) {
                // The dialog is shown only over a live Activity, because the reply may arrive
                // after the screen has closed.
                if (context is Activity && !context.isFinishing) {
                    DialogFactory.instance.showAwardDialog(context, taskdrawpoint.title, taskdrawpoint.point.toString()).show()
                }
            }

            override fun onEvent(code: String, error: String) {
                super.onEvent(code, error)
                if (context is Activity && !context.isFinishing) {
                    ToastUtils.instance.showToast(error)
                }
            }
        })
    }

    override fun stop() {
    }


}

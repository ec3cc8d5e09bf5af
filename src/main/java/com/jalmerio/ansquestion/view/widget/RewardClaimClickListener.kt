/*
 * Plays a video ad and, when it starts, sends the play time to the service's gameOver call. On
 * success the open dialog is replaced by either a coin award dialog or a play-game dialog, and on
 * an event callback the message is toasted.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * After a video ad, reports the play time to the service and shows a follow-up dialog based on the
 * result.
 */
class RewardClaimClickListener(
    private val context: Context,
    private val playSeconds: Int,
    private val dialog: CustomDialog?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        AdLoader.loadVideoAd(
            context,
            object : TimerControl {
                override fun start() {
                    // If no service is available, nothing is reported and the dialog stays open.
                    AppServiceLocator.getService()?.let { service ->
                        service.gameOver(
                            playSeconds.toString(),
                            "1",
                            object : ResultCallback<Taskdrawpoint>() {
                                // A missing dialog, a closed dialog or a finishing activity drops
                                // the result, and no follow-up dialog is shown.
                                override fun onSuccess(data: Taskdrawpoint) {
                                    dialog?.let {
                                        if (it.isShowing && context is Activity && !context.isFinishing) {
                                            dialog.dismiss()
                                            // A positive value such as 50 shows the award dialog
                                            // with "50"; zero or negative points fall back to the
                                            // play-game dialog.
                                            if (data.points > 0) {
                                                DialogFactory.showAwardDialog(
                                                    context,
                                                    "获得金币",
                                                    data.points.toString()
                                                ).show()
                                            } else {
                                                DialogFactory.showPlayGameDialog(context).show()
                                            }
                                        }
                                    }
                                }

                                override fun onEvent(code: String, message: String) {
                                    super.onEvent(code, message)
                                    ToastUtils.instance.showToast(message)
                                }
                            })
                    }
                }

                // stop is empty, so the report is sent only from start.
                override fun stop() {}
            }
        )
    }
}

/*
 * Reports a watched card video for the watchVideoCard route: start() calls cardVideo on the app
 * service, and stop() does nothing.
 */
package com.jalmerio.ansquestion.base.model

import android.app.Activity
import android.content.Context
import de.greenrobot.event.EventBus
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.callback.TimerControl

internal class WatchVideoCardCallback(private val context: Context) : TimerControl {
    override fun start() {
        val service = AppServiceLocator.getService()
        service?.cardVideo(object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
                // The event is posted sticky, so a subscriber that registers after the reply still
                // receives the refresh for the answer card task.
                EventBus.getDefault().postSticky(EventType.REFRESH_ANSWER_CARD_TASK)
            }

            override fun onEvent(code: String, error: String) {
                super.onEvent(code, error)
                // The error toast appears only over a live Activity; a non-Activity context gets
                // nothing.
                if (context is Activity && !context.isFinishing) {
                    ToastUtils.instance.showToast(error)
                }
            }
        })
    }

    override fun stop() {
    }
}

/*
 * Handles the server reply to the first-draw request that WebSchemeRedirect sends for an activity
 * link with needWeachatLogin=1. On success, or on event code "201", it extends the page address
 * with the auth token, isapp=1, the activity type and id and the stored inviteCode. It then logs
 * the address with the token masked and opens it in ActivityWebActivity. Any other code shows the
 * error text as a toast.
 */
package com.jalmerio.ansquestion.base.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity

internal class ActivityPageCallback(private val context: Context, private var activityUrl: String, private val activityType: String, private val activityId: String) : ResultCallback<String>() {

    override fun onSuccess(result: String) {
        // A reply that arrives after the screen has closed, or for a context that is not an
        // Activity, does nothing.
        if (context is Activity && !context.isFinishing) {
            // The separator depends on whether the address already has query parameters:
            // "/act?id=5" gets "&auth=…", while "/act" gets "?auth=…".
            activityUrl  += if (Uri.parse(activityUrl) != null && StringUtils.isValidate(Uri.parse(activityUrl).queryParameterNames)) {
                "&auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId +"&inviteCode=" +ConfigHelper.getInstance().getString("inviteCode")
            } else {
                "?auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId + "&inviteCode=" +ConfigHelper.getInstance().getString("inviteCode")
            }
            Logger.log("ActivityPage2-activityUrl=" + activityUrl.replace("auth=" + UserSession.authToken, "auth=***"))
            ActivityWebActivity.start(context, activityUrl)
        }
    }

    override fun onEvent(code: String, error: String) {
        if (context is Activity && !context.isFinishing) {
            // Code "201" opens the page the same way as success; every other code only shows a
            // toast.
            if (code == "201") {
                activityUrl  += if (Uri.parse(activityUrl) != null && StringUtils.isValidate(Uri.parse(activityUrl).queryParameterNames)) {
                    "&auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId +"&inviteCode=" +ConfigHelper.getInstance().getString("inviteCode")
                } else {
                    "?auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId + "&inviteCode=" +ConfigHelper.getInstance().getString("inviteCode")
                }
                Logger.log("ActivityPage2-activityUrl=" + activityUrl.replace("auth=" + UserSession.authToken, "auth=***"))
                ActivityWebActivity.start(context, activityUrl)
            } else {
                ToastUtils.instance.showToast(error)
            }
        }
    }
}

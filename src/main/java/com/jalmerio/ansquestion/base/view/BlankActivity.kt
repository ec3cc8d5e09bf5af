package com.jalmerio.ansquestion.base.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.view.activity.LancherActivity

/**
 * Trampoline activity for link routing.
 *
 * Takes the link URI from the intent data or from the "DATA" extra and
 * forwards it to either [LancherActivity] (if no activity is running yet)
 * or straight into [WebSchemeRedirect]. Without a usable link it opens the
 * main page. The activity finishes immediately.
 */
class BlankActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as App
        val extras = intent.extras
        var uri = intent.data
        Logger.log("tnotify-- uri=$uri")
        // Intent data takes priority; the DATA extra is parsed only when data is absent.
        if (uri == null && extras != null) {
            val link = extras.getString("DATA")
            if (!TextUtils.isEmpty(link)) {
                uri = Uri.parse(link)
            }
            Logger.log("tnotify mesg =$link")
        }

        // Report the message-view task point; the result is ignored.
        AppServiceLocator.getService()?.drawSeeMsgPoint(DrawPointCallback())

        Logger.log("tnotify-- uri=$uri")
        Logger.log("tnotify-- app.topActivity=" + app.topActivity)
        // A link that fails isValidLink falls back to the main page, just like no link.
        if (uri != null && StringUtils.isValidLink(uri.toString())) {
            if (app.topActivity == null) {
                // No activity yet: start through the launcher with the link.
                val intent = Intent()
                intent.data = uri
                intent.setClass(this, LancherActivity::class.java)
                startActivity(intent)
            } else {
                // The original extras are passed through, so the redirect sees what the sender
                // attached. Its dialogs open over the running screen, as this one finishes at once.
                WebSchemeRedirect.handleWebClick(app.topActivity, extras, uri, true)
            }
        } else {
            // Default route used when there is no usable link.
            val main = Uri.parse("qbansquestion://qbansquestion.com/main")
            WebSchemeRedirect.handleWebClick(this, extras, main, true)
        }
        // Called on every path, so this activity never stays on screen.
        finish()
    }

    /** Callback for the point report; ignores the result. */
    private class DrawPointCallback : ResultCallback<Taskdrawpoint>() {
        fun onDrawPoint(fail: Taskdrawpoint?) {}
        /**
         * Only failures are overridden here, and they go to the empty onDrawPoint.
         */
        override fun onFailure(fail: Taskdrawpoint?) {
            onDrawPoint(fail)
        }
    }
}

/*
 * Click listener that passes the chance's challenge_face_wx value to Utility.copyText and then
 * calls ExternalBrowser.openWeChat.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Utility
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn

class CopyWechatClickListener(
    private val data: AntiepidemicReturn.ChanceInfo,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null or empty value does nothing at all, with neither the copy nor the launch.
        if (!TextUtils.isEmpty(data.challenge_face_wx)) {
            Utility.copyText(data.challenge_face_wx, context)
            ExternalBrowser.openWeChat(context)
        }
    }
}

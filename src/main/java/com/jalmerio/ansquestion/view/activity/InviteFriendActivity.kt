/*
 * Shows the user's own invitation code and routes four actions through one onClick: a rules
 * dialog, copying the code, sharing the invite through AppUiHelper, and opening
 * FaceInviteActivity. onCreate hides the standard toolbar in favour of the layout's own header and
 * back button. It then makes the status bar translucent over that header with light-mode icons and
 * fills in the code and the promotional text.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_invite_friend.*
import com.statusbar.util.StatusBarUtils

class InviteFriendActivity : ToolbarActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_invite_friend)
        setBackClickListener(iv_back)
        // Draws the status bar translucently over toolbar_invite so that the custom header extends
        // beneath it.
        StatusBarUtils.setTranslucentForView(
            this,
            0,
            toolbar_invite
        )
        StatusBarUtils.setLightMode(this)
        tv_right_title?.setOnClickListener(this)
        tv_copy?.setOnClickListener(this)
        tv_invite_wx_share?.setOnClickListener(this)
        tv_invite_face_share?.setOnClickListener(this)
        // Uses the same toString form as the copy action, so the displayed code and the copied
        // code are always identical.
        tv_my_invite_code?.text = UserSession.getInviteCode().toString()
        // Html.fromHtml renders the font tag, so only the percentage appears in the accent colour.
        tv_content?.text = Html.fromHtml("分享到微信群，成功率 提升<font color = #FFC900>300%</font>")
    }

    companion object {
        // Opens this page when the check passes, otherwise the login page.
        fun start(context: Context) {

            if (AppUtils.hasCachedFile()) {
                // An empty bundle is passed here, whereas the invitation-code screen passes null.
                val bundle = Bundle()
                ActivityLauncher.start(context, InviteFriendActivity::class.java, false, bundle)
            } else {
                LoginActivity.launch(context)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.tv_right_title -> {
                DialogFactory.instance.showSignRuleDialog(this).show()
            }
            R.id.tv_copy -> {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // "invite_code" is only the clip's label. The pasted text is the code itself.
                val clip = ClipData.newPlainText("invite_code", UserSession.getInviteCode().toString())
                clipboard.setPrimaryClip(clip)
                ToastUtils.instance.showToast("复制成功")
            }
            R.id.tv_invite_wx_share -> AppUiHelper.instance.shareInvite(this)
            R.id.tv_invite_face_share -> FaceInviteActivity.start(this)
        }
    }
}

/*
 * Lets a signed-in user submit someone else's invitation code. The companion start routes either
 * here or to login, onCreate limits the field to digits and wires the submit button, and a text
 * watcher keeps that button enabled only while the field holds text. On click the trimmed code is
 * checked locally and rejected if it equals the user's own code from UserSession. Otherwise it is
 * sent through fillInviteCode behind a loading dialog, which both callback paths dismiss. Success
 * closes the screen, and failure shows the returned error in a dialog.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_invite_code.*

class InvitationCodeActivity : ToolbarActivity() {

    companion object {
        // Opens this page when the check passes, otherwise the login page.
        fun start(context: Context) {
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.start(context, InvitationCodeActivity::class.java, false, null)
            } else {
                LoginActivity.launch(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        // Setting the input type here gives the user a numeric keyboard for the code.
        loginQbbVEt.qbbValidatorEt.inputType = InputType.TYPE_CLASS_NUMBER
        // Starts disabled because the watcher fires only after the first edit, so an untouched
        // empty field would otherwise leave the button active.
        tv_next.setEnabled(false)
        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val invitationCode: String = loginQbbVEt.qbbValidatorEt.text.toString().trim()
                if (StringUtils.isValidate(invitationCode)) {
                    // The stored code is compared in its toString form with the trimmed input. For
                    // example, a stored 123 and a typed " 123 " match, so a toast is shown and no
                    // request is made.
                    if (UserSession.getInviteCode().toString() == invitationCode) {
                        ToastUtils.instance.showToast("邀请码不能为自己哦！")
                        return
                    }
                    showLoadingDialog("正在提交邀请...")
                    // The !! makes the click throw if the service locator returns null.
                    AppServiceLocator.getService()!!.fillInviteCode(invitationCode, object : ResultCallback<Taskdrawpoint>() {
                        override fun onSuccess(taskdrawpoint: Taskdrawpoint) {
                            dismissLoadingDialog()
                            ToastUtils.instance.showToast("填写邀请码成功！")
                            // The screen closes only on success, so after an error the user stays
                            // on it with the typed code and can retry.
                            finish()
                        }

                        override fun onEvent(code: String, error: String) {
                            dismissLoadingDialog()
                            // The callback can arrive after the user has left. The isFinishing
                            // check skips the dialog for an activity that is closing, since
                            // showing one there can fail.
                            if ((this@InvitationCodeActivity != null) && !this@InvitationCodeActivity
                                    .isFinishing
                            ) {
                                DialogFactory.instance.showAttentionDialog(
                                        this@InvitationCodeActivity,
                                        content = error
                                ).show()
                            }
                        }
                    })
                } else {
                    ToastUtils.instance.showToast("请输入正确的邀请码")
                }
            }
        })
        // The watcher is attached after the click listener and the initial disabled state are set,
        // so later edits take over the button state.
        loginQbbVEt.qbbValidatorEt.addTextChangedListener(textWatcher)
        loginQbbVEt.showTopLoginButtonBg()
    }

    // Enables the button and changes its background with the field's length: one drawable when it
    // has text, the other (and disabled) when it is empty.
    private var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // This reads the field by id rather than the s argument and only tests for a nonzero
            // length. Text that trims to empty still enables the button, and the click handler's
            // trim and isValidate check then reject it.
            if (findViewById<EditText>(R.id.qbbValidatorEt).text.toString().length > 0) {
                tv_next.setEnabled(true)
                tv_next.setBackgroundResource(R.drawable.bg_ff2b13_24)
            } else {
                tv_next.setEnabled(false)
                tv_next.setBackgroundResource(R.drawable.bg_e5e5e8_24)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }
}

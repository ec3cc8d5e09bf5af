/*
 * Signs a user in with a phone number and an SMS code through LoginPresenter, which reports back
 * through a LoginStateListener. That listener drives the loading dialog, the code countdown and
 * the closing of the screen. Between onCreate and onDestroy the activity also listens on EventBus.
 * LoginFinishEvent or CloseLoginEvent closes it, DismissLoadingEvent hides the dialog, and
 * AuthResponseHolder passes a WeChat authorization code to the presenter. Entry goes through
 * startWithSource, which records a source in UserSession before launching.
 */
package com.jalmerio.ansquestion.view.activity.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import de.greenrobot.event.EventBus
import com.analytics.agent.EventTracker
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.LoginFinishEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.state.AuthResponseHolder
import com.jalmerio.ansquestion.model.state.CloseLoginEvent
import com.jalmerio.ansquestion.model.state.DismissLoadingEvent
import com.jalmerio.ansquestion.presenter.LoginPresenter
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity
import com.jalmerio.ansquestion.view.activity.LoginStateListener
import kotlinx.android.synthetic.main.activity_login_phone.*

class LoginByPhoneActivity : ToolbarActivity(), View.OnClickListener {
    // Assigned in onCreate; onClick and the AuthResponseHolder handler both use it, so they rely
    // on onCreate having completed.
    lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. EventBus 2 finds the onEvent methods below by their
        // name and parameter type, so renaming them stops delivery.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_login_phone)
        hideTopLine()
        setRightTitleText("取消")
        rightTitleView.setTextColor(resources.getColor(R.color.v999999))
        rightTitleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        setListeners()
        // Every path that ends a login (onLoginSuccess or onPhoneLoginSuccess) hands a
        // LoginFinishEvent to EventBus before finishing.
        loginPresenter = LoginPresenter(object : LoginStateListener {
            override fun onLoginSuccess() {
                EventTracker.track(this@LoginByPhoneActivity, TrackEvent.Login_Weixin_Click.getCode())
                EventBus.getDefault().post(LoginFinishEvent())
                finish()
            }

            override fun showLoading() {
                showLoadingDialog("登录中...")
            }

            override fun hideLoading() {
                dismissLoadingDialog()
            }

            // The error only closes the loading dialog; code and error are not shown here.
            override fun onLoginError(code: String, error: String) {
                dismissLoadingDialog()
            }

            // The only place loginTimeBtn starts its countdown. Tapping it only asks the presenter
            // to send the code; the countdown begins when the presenter calls onCodeSent.
            override fun onCodeSent() {
                loginTimeBtn.startCountDown()
            }

            override fun onPhoneLoginSuccess() { // store phone.
                // Keeps the typed phone number in UserSession.
                UserSession.setPhone(loginQbbVEt.qbbValidatorEt.text.toString())
                EventBus.getDefault().post(LoginFinishEvent())
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Closes this screen whenever any login ends while it is registered, including posts from
    // other screens.
    fun onEvent(event: LoginFinishEvent) {
        finish()
    }

    fun onEvent(event: CloseLoginEvent) {
        finish()
    }

    fun onEvent(event: DismissLoadingEvent) {
        dismissLoadingDialog()
    }

    fun onEvent(event: AuthResponseHolder) {
        // The holder's authResp is asserted non-null; its code goes straight to the presenter's
        // WeChat login.
        val code = event.authResp!!.code
        loginPresenter.loginByWechat(code)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_phone_login -> {
                val phone = loginQbbVEt.qbbValidatorEt.text.toString()
                val code = edit_auth.text.toString()

                // Phone is checked before code, so with both fields empty only the phone prompt
                // appears.
                if (!StringUtils.isNotEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号码")
                    return
                }
                if (!StringUtils.isNotEmpty(code)) {
                    ToastUtils.showToast("请输入验证码")
                    return
                }
                // The code is trimmed before it is sent, although the empty check above uses the
                // untrimmed text.
                loginPresenter.loginByPhone(phone, edit_auth.text.toString().trim())
            }
            R.id.loginTimeBtn -> {
                val phone = loginQbbVEt.qbbValidatorEt.text.toString()
                if (StringUtils.isNotEmpty(phone)) {
                    // Does not start the countdown itself; the presenter's onCodeSent callback
                    // starts it.
                    loginPresenter.sendLoginCode(phone)
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
            R.id.tvUserProduce -> {
                ActivityWebActivity.start(this, AppConstants.WebUrls.getClauseUrl())
            }
        }
    }

    private fun setListeners() {
        tv_phone_login.setOnClickListener(this)
        tvUserProduce.setOnClickListener(this)
        // Prefills the phone field with the saved phone number.
        loginQbbVEt.setInputText(UserSession.phone)
        loginTimeBtn.setIdleText("获取验证码").setOnClickListener(this)
        // tv_phone_login keeps its layout-defined state until the first edit to the code field,
        // when authCodeWatcher takes over.
        edit_auth.addTextChangedListener(authCodeWatcher)
    }

    private var authCodeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val codeLength = edit_auth.text.toString().length
            // Same rule as the bind screen: exactly six characters enable login, any other length
            // disables it and greys the background.
            if (codeLength == 6) {
                tv_phone_login.isEnabled = true
                tv_phone_login.setBackgroundResource(R.mipmap.bg_ans_dialog_sure)
            } else {
                tv_phone_login.isEnabled = false
                tv_phone_login.setBackgroundResource(R.drawable.bg_e5e5e8_24)
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    companion object {
        /**
         * source defaults to an empty string and is stored in UserSession before launch; no extras
         * are passed to the activity.
         */
        fun startWithSource(context: Context, source: String = "") {
            UserSession.setSource(source)
            ActivityLauncher.launch(context, LoginByPhoneActivity::class.java, false, null)
        }
    }
}

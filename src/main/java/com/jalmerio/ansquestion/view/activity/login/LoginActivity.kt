/*
 * Login screen offering WeChat and phone login, wired to LoginPresenter and the default EventBus.
 * Tapping the WeChat row sends an authorisation request to the WeChat app, and the reply arrives
 * as an AuthResponseHolder event whose code goes to loginByWechat. A successful login tracks the
 * click, posts LoginSuccessEvent and closes the screen. The activity registers with the EventBus
 * in onCreate and unregisters in onDestroy, and several events close it or hide the loading
 * dialog. launch stores a login type in UserSession, which onCreate reads to show or hide the
 * phone option.
 */
package com.jalmerio.ansquestion.view.activity.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.greenrobot.event.EventBus
import com.analytics.agent.EventTracker
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.LoginFinishEvent
import com.jalmerio.ansquestion.base.model.misc.LoginSuccessEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.state.AuthResponseHolder
import com.jalmerio.ansquestion.model.state.CloseLoginEvent
import com.jalmerio.ansquestion.model.state.HideLoadingEvent
import com.jalmerio.ansquestion.presenter.LoginPresenter
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity
import com.jalmerio.ansquestion.view.activity.LoginStateListener
import com.jalmerio.ansquestion.view.widget.QbbValidatorEt
import com.tencent.mm.opensdk.modelmsg.SendAuth

class LoginActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * Created in onCreate before any click or event can use it; handling AuthResponseHolder
     * depends on it being set.
     */
    lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before view setup so that login events posted from other screens reach the
        // onEvent methods; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_login)
        hideTopLine()
        setRightTitleText("取消")
        getRightTitleView().setTextColor(resources.getColor(R.color.v999999))
        // The cancel text closes the screen without any login.
        getRightTitleView().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()

            }
        })
        setListeners()
        // Only the WeChat path uses this listener; the phone callbacks are empty here.
        loginPresenter = LoginPresenter(object : LoginStateListener {
            override fun showLoading() {
                showLoadingDialog("登录中...")
            }

            override fun hideLoading() {
                dismissLoadingDialog()
            }

            override fun onLoginSuccess() {
                EventTracker.track(this@LoginActivity, TrackEvent.Login_Weixin_Click.getCode())
                EventBus.getDefault().post(LoginSuccessEvent())
                finish()
            }

            override fun onLoginError(code: String, error: String) {
                // A failed login only removes the dialog, and the code and error are not shown.
                dismissLoadingDialog()
            }

            override fun onPhoneLoginSuccess() {
            }

            override fun onCodeSent() {
            }
        })
        val ll_login_by_phone = findViewById<LinearLayout>(AppIds.ViewIds.ll_login_by_phone)
        // For example, launch(context, "1") hides the phone login row, while the default empty
        // type shows it.
        ll_login_by_phone.setVisibility(if (UserSession.getLoginType() == "1") View.GONE else View.VISIBLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * greenrobot EventBus calls these public onEvent methods by parameter type, on the posting
     * thread.
     */
    fun onEvent(event: LoginSuccessEvent) {
        finish()
    }

    fun onEvent(event: CloseLoginEvent) {
        finish()
    }

    // A login on the phone screen opened from here ends with LoginFinishEvent.
    fun onEvent(event: LoginFinishEvent) {
        finish()
    }

    fun onEvent(event: HideLoadingEvent) {
        dismissLoadingDialog()
    }


    fun onEvent(event: AuthResponseHolder) {
        // The event must carry an auth response, and its code is the WeChat authorisation code
        // that the presenter exchanges for a login.
        val code = event.authResp!!.code
        loginPresenter.loginByWechat(code)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.ll_login_by_phone -> {
                LoginByPhoneActivity.startWithSource(this@LoginActivity)
            }
            R.id.ll_weixin_login -> {
                EventTracker.track(this, TrackEvent.Login_Weixin_Click.getCode())
                // Without WeChat installed the request cannot be sent, so the user gets a toast
                // and no dialog is shown.
                if (!MiniAppLauncher.isWxInstalled(this)) {
                    ToastUtils.showToast("请安装微信app以后再使用此功能");
                    return
                }
                // The dialog stays up until the login succeeds or fails, or a HideLoadingEvent
                // arrives.
                showLoadingDialog("登录中...")

                val req: SendAuth.Req = SendAuth.Req()
                // Asks WeChat for the snsapi_userinfo scope; the reply comes back through the
                // EventBus as AuthResponseHolder.
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                MiniAppLauncher.getWxApi(this@LoginActivity).sendReq(req)
            }
            R.id.loginTimeBtn ->{
                val qbbValidatorEt = findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt)
                var et_validate_phone = qbbValidatorEt.getQbbValidatorEt()
                var phoneNumber = et_validate_phone.text.toString()
                // A code is sent only for a number that StringUtils.isMobile accepts; anything
                // else gets a prompt.
                if (StringUtils.isMobile(phoneNumber)) {
                    loginPresenter.sendLoginCode(phoneNumber)
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
            R.id.tvUserProduce ->{
                ActivityWebActivity.start(this, AppConstants.WebUrls.instance.getActivityUrl())
            }
            R.id.tv_right_title->{
                finish()
            }
        }
    }

    /**
     * Sets this activity as click handler for the WeChat, phone and tvUserProduce views, and
     * onClick tells them apart by id.
     */
    private fun setListeners() {
        val ll_weixin_login = findViewById<LinearLayout>(AppIds.ViewIds.ll_weixin_login)
        ll_weixin_login.setOnClickListener(this)
        val ll_login_by_phone = findViewById<LinearLayout>(AppIds.ViewIds.ll_login_by_phone)
        ll_login_by_phone.setOnClickListener(this)

        val userProduce = findViewById<TextView>(AppIds.ViewIds.tvUserProduce)
        userProduce.setOnClickListener(this)

    }

    companion object launcher {
        /**
         * Calling with the default empty type overwrites any earlier type in UserSession, so the
         * phone option is shown again.
         */
        fun launch(context: Context, loginType:String = "") {
            UserSession.setLoginType(loginType)
            ActivityLauncher.start(context, LoginActivity::class.java, false, null)
        }
    }
}

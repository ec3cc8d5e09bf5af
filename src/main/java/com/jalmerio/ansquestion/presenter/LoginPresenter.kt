/*
 * Handles login by WeChat code and by phone plus SMS code, and sends the SMS code. Both login
 * paths read inviteCode, fromType and gtcid from ConfigHelper, forward them to the server and, on
 * success, store the user info and login method in UserSession before notifying the
 * LoginStateListener. Loading, error reporting and success signals differ between the two paths.
 */
package com.jalmerio.ansquestion.presenter

import com.analytics.agent.EventTracker
import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.view.activity.LoginStateListener

class LoginPresenter(private val mLoginView: LoginStateListener) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loginByWechat(code: String) {
        // These three config values are read at call time, so the latest stored values go with
        // each request.
        val inviteCode = ConfigHelper.getInstance().getString("inviteCode")
        val fromType = ConfigHelper.getInstance().getString("fromType")
        val gtcid = ConfigHelper.getInstance().getString("gtcid")
        api.loginByWeixin(code, inviteCode, fromType, gtcid, object : ResultCallback<UserInfoReturn>() {

            override fun onSuccess(loginReturn: UserInfoReturn) {
                // The login method is saved before the user info here, the reverse of the phone
                // path.
                UserSession.saveLoginMethod(ConfigKeys.LoginMethod.WEIXIN.value)
                UserSession.saveUserInfo(loginReturn)

                mLoginView.onLoginSuccess()
            }

            // Loading is shown from the callback's onStart, whereas loginByPhone shows it directly
            // before building the request.
            override fun onStart() {
                mLoginView.showLoading()
            }

            // Errors on this path arrive through onNotify and reach both a toast and onLoginError,
            // while the phone path only toasts.
            override fun onNotify(code: String, error: String) {
                ToastUtils.showToast(error)
                mLoginView.onLoginError(code, error)
            }

            override fun onComplete() {
                mLoginView.hideLoading()
            }
        })
    }



    fun loginByPhone(phone: String, code: String) {

        // Loading is hidden in onComplete, and onEvent does not hide it.
        mLoginView.showLoading()

        val inviteCode = ConfigHelper.getInstance().getString("inviteCode")
        val fromType = ConfigHelper.getInstance().getString("fromType")
        val gtcid = ConfigHelper.getInstance().getString("gtcid")
        api.loginByPhone(phone, code, inviteCode, fromType, gtcid, object : ResultCallback<UserInfoReturn>() {

            override fun onSuccess(loginReturn: UserInfoReturn) {
                UserSession.saveUserInfo(loginReturn)
                UserSession.saveLoginMethod(ConfigKeys.LoginMethod.PHONE.value)

                // A successful phone login calls onPhoneLoginSuccess on the view, not onLoginSuccess.
                mLoginView.onPhoneLoginSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                mLoginView.hideLoading()
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }

        })
    }

    fun sendLoginCode(phone: String) {

        // The event is tracked before the request, so it counts attempts whether or not the SMS is
        // sent.
        EventTracker.track(App.getInstance(), TrackEvent.Login_Send_Code.code)

        api.sendLoginSms(phone, object : ResultCallback<Void>() {

            // The result type is Void, so the parameter is nullable and ignored.
            override fun onSuccess(aVoid: Void?) {
                // onCodeSent is the view's signal that the code was sent.
                mLoginView.onCodeSent()
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

}

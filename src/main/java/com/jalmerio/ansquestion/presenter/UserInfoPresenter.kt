package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory as Rest
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi as RestApi
import com.jalmerio.ansquestion.model.api.ApiRequest as RestCall
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.view.fragments.UserInfoView as HomeView

class UserInfoPresenter(private val mHomeView: HomeView) {

    private val api: RestApi = Rest<RestCall, RestApi>().create(App.getInstance(), RestCall::class.java, RestApi::class.java)

    fun loadHomeUserInfo() {

        api.getUserInfo(object : ResultCallback<UserInfoReturn>() {

            override fun onSuccess(userInfoReturn: UserInfoReturn) {
                // User info is saved to the session before the home view shows it, so both hold
                // the same data.
                UserSession.saveUserInfo(userInfoReturn)

                mHomeView.showUserInfo(userInfoReturn)

            }

            // Failures go to showError with the raw code and message. Nothing is saved to the
            // session.
            override fun onEvent(code: String, error: String) {
                mHomeView.showError(code, error)
            }

        })
    }

}

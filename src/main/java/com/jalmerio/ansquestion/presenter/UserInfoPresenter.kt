/*
 * Loads the current user's info for the home screen through the fragment-side UserInfoView. Each
 * success is cached in UserSession before the view is updated.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.view.fragments.UserInfoView

class UserInfoPresenter(private val userInfoView: UserInfoView) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadHomeUserInfo() {

        api.getUserInfo(object : ResultCallback<UserInfoReturn>() {

            override fun onSuccess(userInfoReturn: UserInfoReturn) {
                // The session is written first, so code that reads the session from showUserInfo
                // sees the new data.
                UserSession.saveUserInfo(userInfoReturn)

                userInfoView.showUserInfo(userInfoReturn)

            }

            // Failures go to showError with the raw code and message. Nothing is saved to the
            // session.
            override fun onEvent(code: String, error: String) {
                userInfoView.showError(code, error)
            }

        })
    }

}

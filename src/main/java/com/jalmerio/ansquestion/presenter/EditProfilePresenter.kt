/*
 * Drives the edit-profile screen through three independent API calls: loading user info, uploading
 * an avatar and binding a WeChat account. Results go to the activity-side UserInfoView, and user
 * data and union id are cached in UserSession along the way. Each method handles errors
 * differently, some with a toast only and some through view callbacks.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.UploadAvatarReturn
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.view.activity.UserInfoView
import com.jalmerio.ansquestion.view.widget.DialogFactory
import org.json.JSONException
import org.json.JSONObject

class EditProfilePresenter(private val editProfileView: UserInfoView) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadUserInfo() {

        // On success the session is updated before the view is told, so the view can read fresh
        // session data. Errors only produce a toast, and the view gets no callback.
        api.getUserInfo(object : ResultCallback<UserInfoReturn>() {
            override fun onSuccess(userInfoReturn: UserInfoReturn) {
                UserSession.saveUserInfo(userInfoReturn)
                editProfileView.onUserInfoLoaded(userInfoReturn)
            }

            override fun onEvent(code: String, error: String) {
                ToastUtils.showToast(error)
            }
        })
    }

    fun uploadAvatar(imgPath: String) {

        api.updateBabyPhoto(imgPath, object : ResultCallback<UploadAvatarReturn>() {
            override fun onSuccess(uploadAvatarReturn: UploadAvatarReturn) {
                // A reward dialog is offered for any task attached to the upload result before the
                // view learns of the new avatar.
                DialogFactory.showRewardDialogIfAny(uploadAvatarReturn.task)
                editProfileView.onAvatarUploaded(uploadAvatarReturn)
            }

            override fun onEvent(code: String, errorMsg: String) {
                // The base class handling runs first, and then the message is passed on to the
                // view.
                super.onEvent(code, errorMsg)
                editProfileView.onError(errorMsg)
            }
        })
    }

    fun bindWechat(code: String) {

        // Loading is shown before the request and hidden in both onComplete and onEvent, so a
        // failed bind also clears it.
        editProfileView.showLoading()

        api.bindWeixin(code, object : ResultCallback<String>() {
            override fun onSuccess(t: String) {
                try {
                    val jsonobject = JSONObject(t)
                    // getString throws JSONException if the key is absent. That is caught below,
                    // so onComplete is still called on the view whatever the body contains.
                    val unionid = jsonobject.getString("unionid")

                    // An empty union id leaves any stored value untouched.
                    if (StringUtils.isNotEmpty(unionid)) {
                        UserSession.setUnionId(unionid)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                editProfileView.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                editProfileView.hideLoading()
            }

            override fun onEvent(code: String, errorMsg: String) {
                editProfileView.hideLoading()
                ToastUtils.showToast(errorMsg)
            }
        })
    }

}

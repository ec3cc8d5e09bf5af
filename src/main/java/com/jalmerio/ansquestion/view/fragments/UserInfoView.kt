package com.jalmerio.ansquestion.view.fragments

import com.jalmerio.ansquestion.model.data.UserInfoReturn

/**
 * Two separate callbacks, one carrying an error code and message, the other a loaded
 * UserInfoReturn.
 */
interface UserInfoView {
    fun showError(code: String, msg: String)
    fun showUserInfo(userInfo: UserInfoReturn)
}

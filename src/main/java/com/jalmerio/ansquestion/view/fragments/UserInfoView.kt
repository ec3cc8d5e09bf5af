package com.jalmerio.ansquestion.view.fragments

import com.jalmerio.ansquestion.model.data.UserInfoReturn

/**
 * Two separate callbacks, one carrying a status and message, the other a loaded UserInfoReturn.
 */
interface UserInfoView {
    fun showResult(status: String, msg: String)
    fun showUserInfo(userInfo: UserInfoReturn)
}

/*
 * Callbacks for a screen that loads user info and uploads an avatar, plus loading, error and
 * completion signals.
 */
package com.jalmerio.ansquestion.view.activity

import com.jalmerio.ansquestion.model.data.UploadAvatarReturn
import com.jalmerio.ansquestion.model.data.UserInfoReturn

interface UserInfoView {
        fun showLoading()
        fun hideLoading()
        fun onUserInfoLoaded(t: UserInfoReturn)
        fun onAvatarUploaded(t: UploadAvatarReturn)
        fun onError(message: String)
        fun onComplete()
    }

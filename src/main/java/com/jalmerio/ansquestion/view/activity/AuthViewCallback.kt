package com.jalmerio.ansquestion.view.activity

/**
 * Callbacks for an authorization flow. onResult supplies the openId and access token.
 */
interface AuthViewCallback {
        fun onStart()
        fun onResult(openId: String, accessToken: String)
        fun onFailed(errorCode: String, errorMsg: String, failedMsg: String)
        fun onCancel()
        fun showLoading()

        fun hideLoading()
    }

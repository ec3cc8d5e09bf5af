/*
 * Callbacks through which a login presenter reports progress, success, errors, phone login and a
 * sent verification code.
 */
package com.jalmerio.ansquestion.view.activity

interface LoginStateListener {
        fun onLoginSuccess()

        fun onLoginError(code: String, error: String)

        fun showLoading()
        fun hideLoading()
        fun onPhoneLoginSuccess()
        fun onCodeSent()
    }

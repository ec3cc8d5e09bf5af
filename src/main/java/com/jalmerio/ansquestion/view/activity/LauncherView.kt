package com.jalmerio.ansquestion.view.activity

/**
 * What the launcher does after the start call: open the main screen, show the splash ad, offer
 * an update or report a failed start call.
 */
interface LauncherView {
        fun openMain()
        fun reportStartError(code: String, msg: String)
        fun offerUpdate(version: String, content: String, url: String)
        fun showSplashAd()
        fun showLoading()

        fun hideLoading()
    }

package com.jalmerio.ansquestion.view.ads

import android.app.Application
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/** The ad network's manager, set up once when the app starts. */
object AdSdkHolder {
    lateinit var ttAdManager: TTAdManager
        private set

    @JvmStatic
    fun init(application: Application) {
        ttAdManager = TTAdSdk.getAdManager()
    }
}

/*
 * Logs each download state that the ad SDK reports for an advertised app under the ExpressView tag
 * at error level. The states are idle, active, paused, failed, finished and installed. Each
 * message names the action a click would take next. The byte counts, file name and app name are
 * received but not logged. The class is open so that subclasses can add behaviour.
 */
package com.jalmerio.ansquestion.view.ads

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAppDownloadListener

open class AppDownloadListener : TTAppDownloadListener {
    override fun onIdle() {
        Log.e("ExpressView", "点击开始下载")

    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {

        Log.e("ExpressView", "下载中，点击暂停:")
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
        Log.e("ExpressView", "下载暂停，点击继续:")

    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
        Log.e("ExpressView", "下载失败，点击重新下载:")

    }

    override fun onInstalled(fileName: String, appName: String) {
        Log.e("ExpressView", "安装完成，点击图片打开:")

    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
        Log.e("ExpressView", "点击安装:")

    }
}

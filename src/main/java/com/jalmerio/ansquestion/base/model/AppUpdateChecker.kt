package com.jalmerio.ansquestion.base.model

import android.app.Activity
import com.jalmerio.ansquestion.base.model.data.CheckVersionReturn
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.obdeno.common.download.UpdateDownloader
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil

/**
 * Asks the server for the newest version and, when it is newer than this one, offers it; on
 * confirm the APK is downloaded and installed.
 */
class AppUpdateChecker(private val activity: Activity) {

    /** tellLatest: say so when this version is already the newest (a check the user asked for). */
    fun check(tellLatest: Boolean) {
        checkUpdate(tellLatest)
    }

    fun checkUpdate(tellLatest: Boolean) {
        AppServiceLocator.getService()?.checkVersion(object : ResultCallback<CheckVersionReturn>() {
            override fun onSuccess(result: CheckVersionReturn) {
                val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                if (UrlUtil.parseInt(result.verCode) > installed && UrlUtil.nullToEmpty(result.url).isNotEmpty()) {
                    check(result.verCode, UrlUtil.nullToEmpty(result.feature), result.url)
                } else if (tellLatest) {
                    ToastUtils.showToast("已是最新版本")
                }
            }
        })
    }

    /** later: what follows when the user puts the update off. */
    @JvmOverloads
    fun check(version: String, content: String, url: String, later: () -> Unit = {}) {
        if (activity.isFinishing) return
        val dialog = DialogFactory.showUpdateAppDialog(activity, "发现新版本 $version", content, "立即更新", "以后再说")
        dialog.confirmButton?.setOnClickListener {
            dialog.dismiss()
            UpdateDownloader(activity).download(false, url)
        }
        dialog.cancelButton?.setOnClickListener {
            dialog.dismiss()
            later()
        }
        dialog.show()
    }
}

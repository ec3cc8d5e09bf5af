package com.jalmerio.ansquestion.base.presenter

import com.google.gson.Gson
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.data.CheckVersionReturn
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.CommonInitStartReturn
import com.jalmerio.ansquestion.view.activity.LauncherView
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.UrlUtil

/**
 * The start call: stores what the screens read later (user, device id, play URL, share and
 * contact info, splash ad list, invite tickets) and tells the launcher what comes next: an
 * update (offerUpdate), the splash ad (showSplashAd) or the main screen (openMain). An error is
 * reported (reportStartError) and the app goes on to the main screen.
 */
class LauncherPresenter(private val view: LauncherView) {

    fun start() {
        view.showLoading()
        val screen = AppConstants.ScreenSize.instance
        AppServiceLocator.getService()?.initApp(screen.width, screen.height, ConfigHelper.getInstance().getString("gtcid"),
                object : ResultCallback<CommonInitStartReturn>() {
                    override fun onSuccess(result: CommonInitStartReturn) {
                        store(result)
                        val update = Gson().fromJson(result.Update, CheckVersionReturn::class.java)
                        if (update != null && UrlUtil.parseInt(update.verCode) > versionCode()
                                && UrlUtil.nullToEmpty(update.url).isNotEmpty()) {
                            view.offerUpdate(update.verCode, UrlUtil.nullToEmpty(update.feature), update.url)
                        } else if (result.Splash == "1") {
                            view.showSplashAd()
                        } else {
                            view.openMain()
                        }
                    }

                    override fun onEvent(code: String, msg: String) {
                        view.reportStartError(code, msg)
                        view.openMain()
                    }

                    override fun onComplete() {
                        view.hideLoading()
                    }
                })
    }

    private fun versionCode(): Int {
        val app = App.getApp()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    }

    private fun store(result: CommonInitStartReturn) {
        result.UserInfo?.let { if (it.token.isNotEmpty()) UserSession.saveUserInfo(it) }
        result.deviceid?.let { UserSession.setDeviceId(it) }
        val config = ConfigHelper.getInstance()
        config.putString("PlayUrl", UrlUtil.nullToEmpty(result.PlayUrl))
        config.putString(keys.shareInfoKey, result.ShareInfo?.toString() ?: "")
        config.putString(keys.contactInfoKey, result.ContactInfo?.toString() ?: "")
        config.putString(keys.inviteTicketKey, result.UserInviteTicket)
        config.putString(AppConstants.AdTypes.instance.screenAdKey, result.screen_adv?.toString() ?: "")
    }

    companion object {
        /** The keys the start call's results are stored under. */
        @JvmField
        val keys = ConfigKeys
    }
}

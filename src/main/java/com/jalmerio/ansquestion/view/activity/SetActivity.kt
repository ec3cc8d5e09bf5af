/*
 * Shows a settings screen whose rows open the about page, profile editing, feedback and login,
 * clear web cache, check for updates, and log out. setupViews hands this activity to a
 * CachePresenter as its CacheClearView. The cache-size text reaches inputClearAche through
 * showCacheSize, both from that presenter and from sticky CacheSizeEvent posts on the EventBus.
 * The logout button's text doubles as login state: onResume sets it from AppUtils.hasCachedFile,
 * onClick reads it back to choose between confirming logout and opening login, and logout rewrites
 * it. EventBus registration happens in onStart and is undone in onDestroy.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import de.greenrobot.event.EventBus
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.popup.view.PopupView
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StrUtil
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants.ApiConfig
import com.jalmerio.ansquestion.base.model.AppConstants.WebUrls
import com.jalmerio.ansquestion.base.model.AppUpdateChecker
import com.jalmerio.ansquestion.base.model.RedPointManager
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.event.LogoutEvent
import com.jalmerio.ansquestion.base.model.event.UserChangedEvent
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.state.CacheSizeEvent
import com.jalmerio.ansquestion.model.state.WeixinReturnEvent
import com.jalmerio.ansquestion.model.state.TencentReturnEvent
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.CachePresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.analytics.agent.EventTracker
import kotlinx.android.synthetic.main.activity_set.*

class SetActivity : ToolbarActivity(), View.OnClickListener, CacheClearView {

    // Assigned in setupViews, which onCreate calls before any click listener is attached, so
    // onClick can use it without a check.
    private lateinit var presenter: CachePresenter

    // Built once with the activity; onActivityResult forwards every result to it without filtering
    // on request code.
    private val helper = MiniAppLauncher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        setupViews()
    }

    fun setupViews() {
        setToolbarTitle("设置")
        hideTopLine()
        // Passes this activity, which implements CacheClearView, to the presenter before asking it
        // for the current cache size.
        presenter = CachePresenter(this)
        presenter.calculateCacheSize()

        rl_about.setOnClickListener(this)
        rl_clear_ache.setOnClickListener(this)
        rlFeedBack.setOnClickListener(this)
        setLoginOutTv.setOnClickListener(this)
        rl_account.setOnClickListener(this)
        rl_check_update.setOnClickListener(this)
    }

    // LogoutEvent is posted while UserSession still holds the old user, and UserChangedEvent only
    // after the session is cleared. The new button text comes from a string resource, while
    // onClick acts only when the text equals loginText or logoutText; onResume later resets it to
    // one of those two.
    private fun logout() {
        RedPointManager.getInstance().reset()
        com.cmcm.cmgame.a_2.c()
        EventBus.getDefault().post(LogoutEvent())
        UserSession.clear()
        EventBus.getDefault().post(UserChangedEvent())
        setLoginOutTv.text = getString(R.string.loginAgain)
    }

    // Runs on the UI thread because onEvent also calls it, and onEvent may run on whichever thread
    // posted the CacheSizeEvent.
    override fun showCacheSize(txt: String) {
        runOnUiThread {
            inputClearAche.text = txt
        }
    }

    override fun showClearingProgress() {
        showLoadingDialog("清理中...")
    }

    // Used as the CacheClearView callback. It removes session and persistent cookies, persists
    // that removal, deletes all WebStorage data, and then closes the loading dialog that
    // showClearingProgress opened.
    override fun clearCache() {
        //清楚浏览器webview缓存，cookie
        val cookieManager: CookieManager
        // CookieSyncManager must be created before CookieManager is used on older Android
        // versions, and before CookieSyncManager.getInstance is called below.
        CookieSyncManager.createInstance(this)
        cookieManager = CookieManager.getInstance()


        // On API 21 and above, flush writes the cleared cookie store to storage; below that,
        // CookieSyncManager.sync does the same job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookie()
            cookieManager.flush()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null)
            }
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        }

        WebStorage.getInstance().deleteAllData()

        dismissLoadingDialog()
    }

    /**
     * 计算缓存大小
     */
    fun onEvent(event: CacheSizeEvent) {
        // Because onStart registers with registerSticky, a CacheSizeEvent posted before this
        // screen started is still delivered here.
        val size = StrUtil.null2Str(event.text)
        showCacheSize(size)
    }

    // Starts as true, so the two handlers below return at once until it is reset
    private var eventHandled: Boolean = true

    fun onEvent(params: WeixinReturnEvent?) {
        if (eventHandled) {
            return
        }
        eventHandled = true
        params?.errCode
    }

    fun onEvent(state: TencentReturnEvent?) {
        if (eventHandled) {
            return
        }
        eventHandled = true
        state ?: return
        // Reset only when resultCode differs from the default box.
        if (state.resultCode != TencentReturnEvent.defaultResultCode) {
            TencentReturnEvent.reset()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        helper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_about -> {
                // The log shows the URL with the version appended directly, while the opened page
                // gets it as a query parameter. For example, version 2.1 opens aboutUrl?ver=v2.1.
                Log.i("hhh---", WebUrls.aboutUrl + ApiConfig.appVersion)
                ActivityWebActivity.start(this, WebUrls.aboutUrl + "?ver=v" + ApiConfig.appVersion, "")
            }
            R.id.rl_account -> {
                EditProfileActivity.start(this)
            }
            R.id.rlFeedBack -> {
                QuestionsListAcitivity.start(this)
            }
            R.id.rl_clear_ache -> presenter.clearCache()
            R.id.setLoginOutTv -> {
                // The button text is the state: logoutText asks to confirm logout, loginText opens
                // login, and any other text does nothing.
                val buttonText = setLoginOutTv.text.toString().trim()
                if (buttonText == logoutText) {
                    val popupWindow = PopupView(this)
                    popupWindow.setItems("退出登录不会删除任何历史数据", "退出登录", "取消")
                    popupWindow.confirmTv.setTextColor(Color.RED)
                    popupWindow.titleTv.isEnabled = false
                    popupWindow.setOnItemClickListener(object : PopupView.OnItemClickListener {
                        override fun onItemClick(i: Int) {
                            // Only item index 1 leads to logout; any other index does nothing
                            // here.
                            if (i == 1) {
                                logout()
                            }
                        }

                    })
                    popupWindow.show()
                } else if (buttonText == loginText) {
                    LoginActivity.launch(this@SetActivity)
                }
            }
            R.id.rl_check_update -> {
                try {
                    // The check runs inside try, so an exception while checking is printed instead
                    // of escaping the click handler.
                    AppUpdateChecker(this).check(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground; registerSticky runs only while
        // isRegistered is false, and unregister runs in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so returning from LoginActivity or another screen refreshes
        // the button: no cached file shows loginText, otherwise logoutText.
        if (!AppUtils.hasCachedFile()) {
            setLoginOutTv.text = loginText
        } else {
            setLoginOutTv.text = logoutText
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Both strings are written to setLoginOutTv and compared against its trimmed text in
         * onClick, so changing one changes both the label and the check.
         */
        private var loginText = "立即登录"
        private var logoutText = "退出登录"
        fun start(context: Context) {
            // Each call first records Set_Up_Click with EventTracker, then launches with no
            // extras.
            EventTracker.track(App.getInstance(), TrackEvent.Set_Up_Click.code)
            ActivityLauncher.launch(context, SetActivity::class.java, false, null)
        }
    }


}

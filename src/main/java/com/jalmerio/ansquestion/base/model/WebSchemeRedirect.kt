/*
 * Turns app deep links and web addresses into screens, dialogs, shares, video ads or browser
 * visits. When the object initialises, it registers every Route in a UriMatcher under one
 * authority, using the route's ordinal as the match code. handleWebClick matches a Uri, maps the
 * code back to a Route and starts what that route needs. A network address, when forceWebView is
 * set, goes to the external browser if it is off the app's own hosts; otherwise it opens in
 * ActivityWebActivity with the auth token appended. The Boolean result tells the caller whether
 * anything was opened.
 */
package com.jalmerio.ansquestion.base.model

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.NoProguard
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.model.ui.NotificationSettingsFlow
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity
import com.jalmerio.ansquestion.view.activity.AnswerCategoryActivity
import com.jalmerio.ansquestion.view.activity.AnswerOnrushActivity
import com.jalmerio.ansquestion.view.activity.AntiepidemicAnswerActivity
import com.jalmerio.ansquestion.view.activity.EditProfileActivity
import com.jalmerio.ansquestion.view.activity.InvitationCodeActivity
import com.jalmerio.ansquestion.view.activity.InviteFriendActivity
import com.jalmerio.ansquestion.view.activity.LancherActivity
import com.jalmerio.ansquestion.view.activity.MainActivity
import com.jalmerio.ansquestion.view.activity.MillionChallengeActivity
import com.jalmerio.ansquestion.view.activity.RankCoinActivity
import com.jalmerio.ansquestion.view.activity.WithdrawActivity
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.activity.login.LoginBindPhoneActivity
import com.jalmerio.ansquestion.view.widget.DialogFactory
import java.util.HashMap
import java.util.regex.Pattern

object WebSchemeRedirect : NoProguard {

    private val ID_PATTERN: Pattern = Pattern.compile("/(\\d+)")

    /**
     * The single authority under which every Route is registered. It is initialised before the
     * init block, which matters because each Route constant reads it while the matcher is being
     * filled.
     */
    var OPENURL_AUTHORITY = "qbansquestion.com"
        private set

    /**
     * Scheme plus authority, computed once when the object initialises from the authority's value
     * at that moment.
     */
    var Protocol = "qbansquestion://" + OPENURL_AUTHORITY
        private set

    /**
     * Maps a matched Uri to a Route ordinal; it is filled once in init and only read afterwards.
     */
    private var URI_MATCHER: UriMatcher

    init {
        Logger.log("WebSchemeRedirect init")
        // NO_MATCH as the root code makes an unmatched Uri return -1, which handleWebClick turns
        // into a null route.
        URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)
        // each route is matched by its ordinal
        for (route in Route.values()) {
            Logger.log("addURICompatible init")
            // The ordinal is the match code: MAIN registers as 0, LOGIN as 1, and so on. Lookup
            // indexes Route.values() with the same number, so the two stay consistent when
            // constants are reordered.
            addURICompatible(route.authority, route.path, route.ordinal)
        }
    }

    /**
     * Strips one leading slash, so "/main" is registered as "main", because UriMatcher on older
     * platform versions does not accept a leading slash in the path.
     */
    private fun addURICompatible(authority: String, path: String?, code: Int) {
        var realPath: String? = path
        if (realPath != null && realPath[0] == '/') {
            realPath = realPath.substring(1)
        }
        URI_MATCHER.addURI(authority, realPath, code)
    }

    /**
     * Returns false for a null or empty address without parsing it; otherwise it parses the
     * address and delegates with the caller's forceWebView.
     */
    fun handleWebClick(context: Context, url: String?, forceWebView: Boolean): Boolean {
        return if (url == null || url.isEmpty()) {
            false
        } else handleWebClick(context, null, Uri.parse(url), forceWebView)
    }

    /**
     * Same as the overload above, but always with forceWebView true, so any network address is
     * opened even when no route matches.
     */
    fun handleWebClick(context: Context, url: String?): Boolean {
        return if (url == null || url.isEmpty()) {
            false
        } else handleWebClick(context, null, Uri.parse(url), true)
    }

    /**
     * Runs at most one route branch, then, if forceWebView is set and the Uri is a network
     * address, opens it as a web page as well. It returns true when a branch opened something, set
     * openWebView, or handed off to the launcher screen. Several branches return early with true.
     */
    fun handleWebClick(context: Context, extras: Bundle?, uri: Uri, forceWebView: Boolean): Boolean {
        val app = App.getInstance()
        var openWebView = false
        Logger.log("addURICompatible handleWebClick = $uri")
        val code = URI_MATCHER.match(uri)
        // The range check turns -1 (no match) into null, so an unmatched link skips straight to
        // the web-address block.
        val route = if (code in 0 until Route.values().size) Route.values()[code] else null
        // Set when a branch sends the user to LancherActivity or app.handleNotify reports it
        // launched something; it also makes the method return true.
        var isLaunchedLauncher = false
        if (route != null) {
            when (route) {
                Route.ActivityPage -> {
                    var activityUrl = uri.getQueryParameter("url") ?: ""
                    var activityId = uri.getQueryParameter("activityId") ?: ""
                    var activityType = uri.getQueryParameter("activityType") ?: ""
                    //活动是否需要登录：1 为必须登录，默认 0
                    val needLogin = uri.getQueryParameter("needLogin") ?: "0"
                    //微信登录标识
                    val needWeachatLogin = uri.getQueryParameter("needWeachatLogin") ?: "0"
                    Logger.log("ActivityPage2-activityUrl=  needWeachatLogin :" + needWeachatLogin)
                    // An outside page opens in the browser, without the user's token.
                    if (!isOwnHost(activityUrl)) {
                        ExternalBrowser.open(context, activityUrl)
                        return true
                    }
                    // With needWeachatLogin=1 the page is never opened directly. A user with a
                    // cached file but no user info either edits their profile (no nickname) or
                    // triggers drawFirst, whose callback opens the page. Anyone else goes to login
                    // with "1" when MiniAppLauncher.checkLogin allows it. Every path returns true.
                    if (needWeachatLogin=="1") {

                            if (!AppUtils.hasUserInfo() && AppUtils.hasCachedFile()) {
                                if (TextUtils.isEmpty(UserSession.nickname)) {
                                    EditProfileActivity.start(context)
                                } else {
                                    val service = AppServiceLocator.getService()
                                    service?.drawFirst(ActivityPageCallback(context, activityUrl,activityType,activityId))
                                }
                            } else {
                                if (MiniAppLauncher.checkLogin(context)) {
                                    LoginActivity.launch(context, "1")
                                }
                            }
                           return true


                    } else{
                        //登录的后跳转
                        if (StringUtils.isValidate(needLogin) && UrlUtil.parseInt(needLogin) == 1  && !AppUtils.hasCachedFile()) {
                            Logger.log("登录前活动前原有-uri.toString()=" + uri.toString())
                            UserSession.setActivityUrl(uri.toString())
                            LoginActivity.launch(context,"")
                            return true
                        }
                        // Unlike ActivityPageCallback, no inviteCode is added here. "/act?id=5"
                        // becomes "/act?id=5&auth=…&isapp=1&activityType=…&activityId=…".
                        activityUrl += if (Uri.parse(activityUrl) != null && StringUtils.isValidate(Uri.parse(activityUrl).queryParameterNames)) {
                            "&auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId
                        } else {
                            "?auth=" + UserSession.authToken + "&isapp=1&activityType=" + activityType + "&activityId=" + activityId
                        }
                        // The token is replaced with "***" only in the log line; the started page
                        // still carries it.
                        Logger.log("ActivityPage2-activityUrl=" + activityUrl.replace("auth=" + UserSession.authToken, "auth=***"))
                        ActivityWebActivity.start(context, activityUrl)
                        openWebView = true
                    }

                }
                Route.InviteFriends -> {
                    InviteFriendActivity.start(context)
                    openWebView = true
                }
                Route.LOGIN -> {
                    ActivityLauncher.start(context, LoginActivity::class.java, false, null)
                    openWebView = true
                }
                // Without a device id the launcher screen opens with the extras and
                // isLaunchedLauncher becomes true. Otherwise app.handleNotify receives the tab
                // number, default 0. If handleNotify did not launch anything, the existing task is
                // brought to the front.
                Route.MAIN -> {
                    isLaunchedLauncher = false
                    Logger.log("tnotify-- UserInfoModel.getDeviceId()=" + UserSession.deviceId)
                    if (TextUtils.isEmpty(UserSession.deviceId)) {
                        ActivityLauncher.start(context, LancherActivity::class.java, false, extras)
                        isLaunchedLauncher = true
                    } else {
                        var tab = uri.getQueryParameter("tab")
                        if (!StringUtils.isValidate(tab)) {
                            tab = "0"
                        }
                        isLaunchedLauncher = app.handleNotify(UrlUtil.parseInt(tab), extras)
                        Logger.log("tnotify-- isLanuch=$isLaunchedLauncher")
                        if (!isLaunchedLauncher) {
                            moveTaskToFront(context, app.topActivity)
                        }
                        openWebView = true
                    }
                }
                Route.INDEX -> {
                    MainActivity.start(context)
                    // The start call only queues MainActivity. The tab event is posted 200 ms
                    // later on the main looper, so it is sent after the screen has had time to
                    // come up.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(HomeTabRunnable, 200)
                    openWebView = true
                }
                Route.RankCoin,Route.RankCoinActivity -> {
                    openWebView = true
                    RankCoinActivity.launch(context)

                }
                Route.MY -> {
                    MainActivity.start(context)
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(MyTabRunnable, 200)
                    openWebView = true
                }
                // This branch sets neither flag, so unless the web-address block below applies the
                // method returns false. Nothing happens when no activity is on top.
                Route.AppUpdate -> {
                    if (App.getInstance().topActivity != null) {
                        val checker = AppUpdateChecker(App.getInstance().topActivity!!)
                        checker.check(false)
                    }
                }
                // With a type the share goes through shareWithParams with an empty map and that
                // type; without one it falls back to the invite share.
                Route.daliyShareType ->{
                    val type = uri.getQueryParameter("type")
                    if(StringUtils.isValidate(type)){
                        AppUiHelper.instance.shareWithParams(context, HashMap<String,String>(),type)
                    }else{
                        AppUiHelper.instance.shareInvite(context)
                    }
                    openWebView = true
                }
                Route.daliyShare -> {
                    val taskId = uri.getQueryParameter("task_id")
                    val points = uri.getQueryParameter("points")
                    val map = HashMap<String, String>()
                    // Missing or invalid task_id and points are sent as empty strings rather than
                    // left out of the map.
                    map["task_id"] = if(StringUtils.isValidate(taskId))taskId else ""
                    map["points"] = if(StringUtils.isValidate(points))points else ""
                    AppUiHelper.instance.shareWithParams(context, map)
                    openWebView = true
                }
                Route.WEB -> {
                    // The task is brought forward before the page opens, so the page starts over
                    // the app's existing screens.
                    moveTaskToFront(context, app.topActivity)
                    val url = uri.getQueryParameter("url")
                    // Only the app's own pages open in its web view; others go to the browser.
                    if (isOwnHost(url)) ActivityWebActivity.start(context, url) else ExternalBrowser.open(context, url)
                    openWebView = true
                }
                // The browser opens here without openWebView being set, so this route returns
                // false unless the web-address block below applies.
                Route.externalWebpages -> {
                    val externalWebUrl = uri.getQueryParameter("url")
                    ExternalBrowser.open(context,externalWebUrl)
                }
                Route.Wallet -> {
                    openWebView = true
                    WithdrawActivity.launch(context)
                }
                Route.newwelfare -> {
                    val type = uri.getQueryParameter("type")
                    val task_id = uri.getQueryParameter("task_id") ?: ""
                    val points = uri.getQueryParameter("points") ?: ""
                    openWebView = true
                    DialogFactory.instance.showNewUserGemDialog(context, UrlUtil.parseInt(type), task_id, points).show()
                }
                Route.editinvitationCode -> {
                    openWebView = true
                    InvitationCodeActivity.start(context)
                }
                Route.answerQuestionDetailPage -> {
                    isLaunchedLauncher = false
                    if (TextUtils.isEmpty(UserSession.deviceId)) {
                        ActivityLauncher.start(context, LancherActivity::class.java, false, extras)
                        isLaunchedLauncher = true
                    } else {
                        var tab = uri.getQueryParameter("tab")
                        if (!StringUtils.isValidate(tab)) {
                            tab = "0"
                        }
                        isLaunchedLauncher = app.handleNotify(UrlUtil.parseInt(tab), extras)
                        if (!isLaunchedLauncher) {
                            moveTaskToFront(context, app.topActivity)
                        }
                        openWebView = true
                    }
                }
                // Phone binding opens only when UserSession.phone prints as empty; otherwise a
                // toast appears, and only over a live Activity.
                Route.bindPhone -> {
                    openWebView = true
                    if (TextUtils.isEmpty(UserSession.phone.toString())) {
                        LoginBindPhoneActivity.start(context, true)
                    } else {
                        if (context is Activity && !context.isFinishing) {
                            ToastUtils.instance.showToast("暂不支持更换绑定的手机号功能")
                        }
                    }
                }
                Route.watchPushMessage -> {
                    NotificationSettingsFlow.start(context)
                    openWebView = true
                }
                // Missing task_id and points become empty strings, which WatchVideoCallback sends
                // to drawTaskPoints.
                Route.watchVideo -> {
                    val taskId = uri.getQueryParameter("task_id") ?: ""
                    val points = uri.getQueryParameter("points") ?: ""
                    openWebView = true
                    AdLoader.loadVideoAd(context, WatchVideoCallback(taskId,points,context))
                }
                Route.dayliyRedBag -> {
                    var type = uri.getQueryParameter("type")
                    val task_id = uri.getQueryParameter("task_id") ?: ""
                    openWebView = true
                    // A missing or invalid type falls back to "0" before it is parsed for the
                    // dialog.
                    if(!StringUtils.isValidate(type)){
                        type = "0"
                    }
                    DialogFactory.instance.showNewUserGemFourDialog(context, UrlUtil.parseInt(type), task_id).show()
                }
                Route.invitationCodePage -> {
                    InviteFriendActivity.start(context)
                    openWebView = true
                }
                Route.ChallengePage -> {
                    MillionChallengeActivity.start(context)
                    openWebView = true
                }
                Route.watchVideoCard -> {
                    openWebView = true
                    AdLoader.loadVideoAd(context, WatchVideoCardCallback(context))
                }
                Route.MaskPage -> {
                    openWebView = true
                    val type = uri.getQueryParameter("type") ?: ""
                    AntiepidemicAnswerActivity.start(context, type)
                }
                Route.miniAppPage -> {
                    openWebView = true
                    // originId and pagePath are passed on as given, including null when the
                    // parameter is absent.
                    val originId = uri.getQueryParameter("originId")
                    val pagePath = uri.getQueryParameter("pagePath")
                    MiniAppLauncher.launch(context, originId, pagePath)
                }
                Route.AnswerOnrush ->{
                    openWebView = true
                    AnswerOnrushActivity.start(context)
                }

                Route.answerCategoryPage ->{
                    isLaunchedLauncher = false
                    // Same device-id gate as MAIN: without an id only the launcher opens; with one
                    // the category screen opens directly, without handleNotify.
                    if (TextUtils.isEmpty(UserSession.deviceId)) {
                        ActivityLauncher.start(context, LancherActivity::class.java, false, extras)
                        isLaunchedLauncher = true
                    } else {
                        openWebView = true
                        AnswerCategoryActivity.open(context)
                    }
                }

                Route.editUserInfo -> {
                    openWebView = true
                    EditProfileActivity.start(context)
                }
            }
        }
        // This block runs whether or not a route matched, as long as forceWebView is set and the
        // Uri has a network scheme.
        if (forceWebView && com.facebook.common.util.UriUtil.isNetworkUri(uri)) {
            openWebView = true
            // An outside page opens in the browser, without the user's token.
            if (!isOwnHost(uri.toString())) {
                ExternalBrowser.open(context, uri.toString())
                // Returning here skips the token entirely, so an outside address never receives
                // the auth parameters.
                return true
            }
            val normalizedUrl = UrlUtil.normalize(uri.toString())

            Logger.log("ActivityWebActivity-url=" + normalizedUrl + "-----qp=" + uri.queryParameterNames)
            // The separator is chosen from the original Uri's parameters but appended to the
            // normalized address. "/q?a=1" gets "&auth=…&isapp=1", while "/q" gets
            // "?auth=…&isapp=1".
            val url = if (StringUtils.isValidate(uri.queryParameterNames)) {
                normalizedUrl + "&auth=" + UserSession.authToken + "&isapp=1"
            } else {
                normalizedUrl + "?auth=" + UserSession.authToken + "&isapp=1"
            }
            ActivityWebActivity.start(context, url)

        }
        // For example, MAIN without a device id returns true through isLaunchedLauncher even
        // though openWebView stays false.
        return openWebView || isLaunchedLauncher
    }
    /**
     * Uses the top activity's task id with no flags; a null activity means there is no task to
     * bring forward, so nothing happens.
     */
    private fun moveTaskToFront(context: Context, activity: Activity?) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // With no screen on top (a cold start) there is no task to bring forward.
        if (activity != null) am.moveTaskToFront(activity.taskId, 0)
    }

    /** True for an address on the app's own web host or API host (config.xml, or the base URL set at start). */
    private fun isOwnHost(url: String?): Boolean {
        // A null, empty or relative address has no host and counts as outside. The comparison with
        // the web and API hosts ignores case.
        val host = Uri.parse(url ?: "").host ?: return false
        return host.equals(Uri.parse(AppConstants.WebUrls.instance.indexUrl).host, true)
                || host.equals(Uri.parse(AppConstants.ApiConfig.instance.baseUrl).host, true)
    }

    /**
     * Declaration order sets each route's match code, and each path keeps its case as registered;
     * "/challengePage" and "/ChallengePage" would be different links.
     */
    enum class Route private constructor(val path: String) {
        MAIN("/main"),
        LOGIN("/login"),
        Wallet("/wallet"),
        WEB("/web"),
        INDEX("/index"),
        MY("/my"),
        ActivityPage("/activityPage"),
        AppUpdate("/appupdate"),
        InviteFriends("/inviteFriends"),
        externalWebpages("/externalWebpages"),
        editUserInfo("/editUserInfo"),
        newwelfare("/newwelfare"),
        bindPhone("/bindPhone"),
        editinvitationCode("/editinvitationCode"),
        watchVideo("/watchVideo"),
        dayliyRedBag("/dayliyRedBag"),
        invitationCodePage("/invitationCodePage"),
        daliyShare("/daliyShare"),
        watchPushMessage("/watchPushMessage"),
        answerQuestionDetailPage("/answerQuestionDetailPage"),
        ChallengePage("/challengePage"),
        MaskPage("/maskPage"),
        miniAppPage("/miniAppPage"),
        AnswerOnrush("/AnswerOnrush"),
        RankCoinActivity("/RankCoinActivity"),
        RankCoin("/RankCoin"),
        answerCategoryPage("/answerCategoryPage"),
        watchVideoCard("/watchVideoCard"),
        daliyShareType("/daliyShareType")
        ;

        val authority: String

        init {
            // Every route takes the same authority, read from OPENURL_AUTHORITY when the enum
            // initialises, so links to any other authority never match a route.
            this.authority = OPENURL_AUTHORITY
        }
    }
}

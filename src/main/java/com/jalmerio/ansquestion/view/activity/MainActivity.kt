/*
 * Hosts the app's four-tab home screen and runs its startup work: the push SDK, an update check, a
 * first-run agreement dialog, ShareInstall invite data, a background service and the third-party
 * ad list downloads. Tab taps arrive through onTabClick, which pulls fragments from the fragments
 * list built by initViews and attachTabFragments, so that setup must come before any tab is
 * switched. EventBus events such as TabSwitchEvent, share results and red-point refreshes reach
 * the onEvent methods while the activity is registered, from onStart to onDestroy. Invite codes,
 * ad lists and dialog timestamps are stored through ConfigHelper for other screens to read.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import com.igexin.sdk.PushManager
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil
import com.obdeno.common.util.badge.BadgeUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.AppUpdateChecker
import com.jalmerio.ansquestion.base.model.RedPointManager
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.model.misc.ActivityUrlEvent
import com.jalmerio.ansquestion.base.model.misc.TabSwitchEvent
import com.jalmerio.ansquestion.base.model.misc.RedPointEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseFragment
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.ActivityInfoReturn
import com.jalmerio.ansquestion.model.data.ResultListInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ThirdListAdReturn
import com.jalmerio.ansquestion.model.state.EmptyMarkerEvent
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.state.WeixinReturnEvent
import com.jalmerio.ansquestion.model.state.TencentReturnEvent
import com.jalmerio.ansquestion.view.GeTuiIntentService
import com.jalmerio.ansquestion.view.MyAppService
import com.jalmerio.ansquestion.view.QbtPushService
import com.jalmerio.ansquestion.view.fragments.AnswerFragment
import com.jalmerio.ansquestion.view.fragments.HomeFragment
import com.jalmerio.ansquestion.view.fragments.MakeMoneyFragment
import com.jalmerio.ansquestion.view.fragments.SmallGameFragment
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.qbtab.QbTabIndicator
import com.jalmerio.ansquestion.view.widget.qbtab.TabItem
import com.sh.sdk.shareinstall.ShareInstall
import com.sh.sdk.shareinstall.f.c_2
import com.sh.sdk.shareinstall.f.e_2
import java.lang.InstantiationException
import java.lang.NoSuchMethodException
import java.lang.IllegalAccessException
import java.lang.reflect.InvocationTargetException
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker

class MainActivity : ToolbarActivity(), QbTabIndicator.OnTabClickListener {


    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always shows the toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Fragment currently shown in mMainFrame; null until onTabClick has run once, and
     * onActivityResult forwards results only to it.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Fragment shown by the previous onTabClick, which the next switch hides before showing the
     * new one.
     */
    private var previousFragment: BaseFragment? = null
    private var tabs: ArrayList<TabItem>? = null

    private var homeIndicator: QbTabIndicator? = null

    private var mainFrame: FrameLayout? = null

    /**
     * Holds one fragment per tab, in the same order as tabs, so one index selects both the TabItem
     * and its fragment.
     */
    private val fragments = ArrayList<BaseFragment>()

    /**
     * Holds the last activity promo dialog so a later ActivityBoxCallback result does not open a
     * second one over a dialog that is still showing.
     */
    var dialog: CustomDialog? = null

    /**
     * Singleton receiver for ShareInstall install data; the private constructor means the
     * companion instance is the only one ever handed to the SDK.
     */
    private class ShareInstallInfoCallback private constructor() : c_2 {

        companion object {
            internal val instance = ShareInstallInfoCallback()
        }

        override fun a(info: String) {
            Logger.debug("ShareInstall-info=" + info)
            try {
                // Malformed JSON throws here and is only logged, so neither value is stored;
                // optString gives an empty string for a missing key, and that empty value is
                // stored.
                val jsonObject = JSONObject(info)
                val inviteCode = jsonObject.optString("inviteCode")
                val fromType = jsonObject.optString("fromType")
                Logger.debug("shareInstall=$info")
                ConfigHelper.getInstance().putString("inviteCode", inviteCode)
                ConfigHelper.getInstance().putString("fromType", fromType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Single listener reused by onCreate and onNewIntent, so every intent's ShareInstall data goes
     * through the same parsing.
     */
    private var shareInstallListener: e_2 = ShareInstallListener()

    /**
     * Makes the status bar translucent over the content with dark icons; onTabClick later changes
     * the bar per tab.
     */
    override fun initStatusBar() {

        StatusBarUtils.setTranslucentForView(this, 0, null)

        StatusBarUtils.setLightMode(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        hideToolbar()

        setContentView(R.layout.activity_main)

        // Clears any launcher badge count whenever the main screen is created.
        BadgeUtils.setBadgeCount(this, 0)

        // 注册 第三方推送服务
        PushManager.getInstance().initialize(this.applicationContext, QbtPushService::class.java)
        PushManager.getInstance().registerPushIntentService(this.applicationContext, GeTuiIntentService::class.java)

        try {// 更新判断
            // Update check with false passed; any exception is logged so a failed check cannot
            // stop the rest of onCreate.
            AppUpdateChecker(this)
                    .check(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ConfigHelper.getInstance().putBoolean("is_start_home_pull", true)

        // Must run before anything can switch tabs, because onTabClick indexes tabs and fragments,
        // which are filled here.
        initViews()

        // The agreement dialog shows only while is_new_user_gem is unset; otherwise the activity
        // promo is requested at once.
        if (!ConfigHelper.getInstance().getBoolean("is_new_user_gem")) {

            ConfigHelper.getInstance().putBoolean("bgMusicOpen", true) //开局播放音乐

            // Both buttons show the new-user gift dialog and then dismiss this one; the cancel
            // button first opens AppConstants.WebUrls.clauseUrl in ActivityWebActivity.
            val dialog = DialogFactory.showConfirmDialog(
                    this,
                    "\u670d\u52a1\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56",
                    "\u6211\u4eec\u4f9d\u636e\u6700\u65b0\u7684\u6cd5\u5f8b\uff0c\u5411\u60a8\u8bf4\u660e\u738b\u8005\u7b54\u9898\u8f6f\u4ef6\u7684\u9690\u79c1\u653f\u7b56\uff0c\u7279\u5411\u60a8\u63a8\u9001\u672c\u63d0\u793a\u3002\u8bf7\u60a8\u9605\u8bfb\u5e76\u5145\u5206\u7406\u89e3\u76f8\u5173\u6761\u6b3e\u3002\u60a8\u70b9\u51fb\u540c\u610f\uff0c\u5373\u8868\u793a\u60a8\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u66f4\u65b0\u540e\u7684\u300a\u4f7f\u7528\u6761\u6b3e\u548c\u9690\u79c1\u653f\u7b56\u300b",
                    "\u540c\u610f", "\u67e5\u770b\u5b8c\u6574\u7248")

            val confirmButton = dialog.confirmButton
            if (confirmButton != null) {
                confirmButton.setOnClickListener {
                    // 赠送新手礼包
                    DialogFactory.showNewUserGemDialog(this@MainActivity, 0, "1", "1888").show()
                    dialog.dismiss()
                }
            }

            val cancelButton = dialog.cancelButton
            if (cancelButton != null) {
                cancelButton.setOnClickListener {
                    // 跳转
                    ActivityWebActivity.start(this@MainActivity, AppConstants.WebUrls.clauseUrl)
                    // 赠送新手礼包
                    DialogFactory.showNewUserGemDialog(this@MainActivity, 0, "1", "1888").show()
                    dialog.dismiss()
                }
            }
            dialog.show()
        } else {
            loadActivityInfo()
        }

        // Set after the check above has been made, so the agreement dialog shows on one launch
        // and, while the stored flag remains, never again; tab 0 also reloads the promo only once
        // it is set.
        ConfigHelper.getInstance().putBoolean("is_new_user_gem", true)

        try {
            Logger.debug("ShareInstall.getInstance().isFirstInstall()=" + ShareInstall.getInstance().isFirstInstall())
            // Only JSONException is caught around the install-data request; the callback parses
            // and stores the data itself.
            ShareInstall.getInstance().a(ShareInstallInfoCallback.instance)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Logger.debug("getIntent()=" + intent)
        // Passes the launching intent to ShareInstall with the shared listener; onNewIntent
        // repeats this for later intents.
        ShareInstall.getInstance().a(intent, shareInstallListener)


        // Setting the package on the action-based intent keeps the service lookup inside this app,
        // which newer Android versions require for startService.
        val serviceIntent = Intent()
        serviceIntent.action = MyAppService.getClassName()
        serviceIntent.`package` = this.packageName
        startService(serviceIntent)


        // Starts three independent ad list requests; each callback writes its own ConfigHelper
        // key, so they may finish in any order.
        loadThirdListAds()


    }


    // 获取活动信息AD
    private fun loadActivityInfo() {
        // Requests the promo list for typeOne; if the service locator returns null the call is
        // skipped and no dialog appears.
        AppServiceLocator.getService()?.getActivityAdList(AppConstants.TypeCodes.typeOne, ActivityBoxCallback())
    }

    // 获取第三方广告
    private fun loadThirdListAds() {
        // Same request with three ad types, each paired with a callback that stores its result
        // under a separate key.
        AppServiceLocator.getService()?.getThirdPartyAdList(AppConstants.AdTypes.primaryType, VideoAdListCallback())
        AppServiceLocator.getService()?.getThirdPartyAdList(AppConstants.AdTypes.secondaryType, InfoAdListCallback())
        AppServiceLocator.getService()?.getThirdPartyAdList(AppConstants.AdTypes.quaternaryType, BannerAdListCallback())
    }


    /**
     * Opens the activity URL held by UserSession, if any, as a web link.
     */
    fun onEvent(event: ActivityUrlEvent) {
        var activityUrl = UserSession.getActivityUrl()
        Logger.debug("activityUrl=" + activityUrl)
        if (StringUtils.isNotEmpty(activityUrl)) {
            WebSchemeRedirect.handleWebClick(this, activityUrl, true)
            // Clears the stored URL after handing it off, so a repeated event does not open the
            // same page again.
            UserSession.setActivityUrl("")
        }
    }

    /**
     * Shows the server's activity promo as an image dialog, limited per ad_id by the stored time
     * of its last check.
     */
    private inner class ActivityBoxCallback : ResultCallback<ActivityInfoReturn>() {

        override fun onSuccess(data: ActivityInfoReturn?) {
            showActivityDialog(data)
        }

        fun showActivityDialog(data: ActivityInfoReturn?) {
            // Nothing happens without data, with an empty image, or once the activity is
            // finishing, since a dialog then cannot be shown.
            if (data != null && StringUtils.isNotEmpty(data.image) && !isFinishing) {
                val image = data.image
                val link = data.link
                // Returns early while the previous promo dialog is on screen, keeping the field
                // pointing at that one.
                if (null != dialog && dialog!!.isShowing) {
                    return
                }
                dialog = DialogFactory.showActivityDialog(this@MainActivity, image)
                dialog!!.confirmButton!!.setOnClickListener {
                    val url = UrlUtil.normalize(link)
                    WebSchemeRedirect.handleWebClick(this@MainActivity, url, true)
                    dialog!!.dismiss()
                }

                // Key joins "mainActivity", the type code, "&" and ad_id, so each ad keeps its own
                // last-check time.
                val value = ConfigHelper.getInstance().
                        getString("mainActivity" + AppConstants.TypeCodes.typeOne + "&" + data.ad_id)

                if (!TextUtils.isEmpty(value)) {
                    Log.e("TAG_Box", "lastServerTime : $value")
                    Log.e("TAG_Box", "requestTime : " + AppConstants.ApiConfig.requestTime)
                    Log.e("TAG_Box", "difference value : " + (AppConstants.ApiConfig.requestTime - value!!.toLong()))
                    // Shows when more than interval_time has passed since the stored time: stored
                    // 1000, requestTime 1500, interval_time 300 gives 500 > 300, so it shows; with
                    // interval_time 600 it stays hidden.
                    if (AppConstants.ApiConfig.requestTime - value.toLong() > data.interval_time) {
                        dialog!!.show()
                        ConfigHelper.getInstance().putString("mainActivity" + AppConstants.TypeCodes.typeOne + "&" + data.ad_id, AppConstants.ApiConfig.requestTime.toString())
                    } else {
                        // The stored time is refreshed here even though the dialog stays hidden,
                        // so the next gap is measured from this check.
                        ConfigHelper.getInstance().putString("mainActivity" + AppConstants.TypeCodes.typeOne + "&" + data.ad_id, AppConstants.ApiConfig.requestTime.toString())
                    }
                } else {
                    // No stored time means this ad was never checked, so the dialog shows at once
                    // and the time is recorded.
                    dialog!!.show()
                    ConfigHelper.getInstance().putString("mainActivity" + AppConstants.TypeCodes.typeOne + "&" + data.ad_id, AppConstants.ApiConfig.requestTime.toString())
                }
            }
        }
    }

    /**
     * Gives each tab fragment a bundle with a fixed "url" argument and appends it to fragments in
     * tab order.
     */
    private fun attachTabFragments(tabs: ArrayList<TabItem>) {
        try {
            for (item in tabs) {
                val fragment = item.fragment as BaseFragment
                val bundle = Bundle()
                bundle.putString("url", "http://m.app.example/Member/MLogin/login/")
                fragment.arguments = bundle
                // A fragment that is not a BaseFragment throws ClassCastException at the cast
                // above, which none of these catch clauses handles.
                fragments.add(fragment)
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

    }

    /**
     * Scrolls the fragment at index to top when its tab is tapped again; an index past the list is
     * ignored.
     */
    override fun onTabScrollTop(index: Int) {
        Logger.debug("main-onTabScorellTop=" + index)
        if (fragments.size > index) {
            if (fragments[index] != null) {
                fragments[index].scrollToTop()
            }
        }
    }

    /**
     * Records a tracking event per tab, then hides the previous fragment and shows the chosen one
     * in one transaction, adding it the first time it is needed.
     */
    override fun onTabClick(index: Int) {
        Logger.debug("onTabClick=$index")

        when (index) {
            0 -> {
                StatusBarUtils.setLightMode(this)
                EventTracker.track(this, TrackEvent.Answer.code)
                // Only tab 0 reloads the promo, and only once the first-run flag is set.
                if (ConfigHelper.getInstance().getBoolean("is_new_user_gem")) {
                    loadActivityInfo()
                }
            }
            1 -> {
                StatusBarUtils.setLightMode(this)
                EventTracker.track(this, TrackEvent.Make_Money.code)
            }
            2 -> {
                StatusBarUtils.setLightMode(this)
                EventTracker.track(this, TrackEvent.Game.code)
            }
            3 -> {
                StatusBarUtils.setLightMode(this)
                EventTracker.track(this, TrackEvent.Mine.code)
            }
        }

        val manager = supportFragmentManager

        val transaction = manager.beginTransaction()

        val tabItem = tabs!![index]
        // Looks for a fragment already added under the tab's tag first, so one restored by the
        // FragmentManager is reused instead of being added again.
        currentFragment = manager.findFragmentByTag(tabItem.tag) as BaseFragment?
        if (currentFragment == null) {
            // Falls back to the fragment from attachTabFragments; tabs and fragments share
            // indexes, so index 2 gives the SmallGameFragment.
            currentFragment = fragments[index]
            if (!currentFragment!!.isAdded) {
                transaction.add(R.id.mMainFrame, currentFragment!!, tabItem.tag)
            }
        }
        // Hiding rather than removing keeps each tab fragment's view and state across switches.
        if (null != previousFragment) {
            transaction.hide(previousFragment!!)
        }
        currentFragment!!.apply {
            if (isDetached) {
                transaction.attach(this)
            }
            // Each fragment type sets the status bar itself; HomeFragment uses a white bar once
            // scrolled (offset above 0) and a translucent one at the top.
            when (this) {
                is HomeFragment -> {
                    if (this@apply.getVerticalOffset() > 0) {
                        StatusBarUtils.setColor(this@MainActivity, this@MainActivity.resources.getColor(R.color.white), 0)
                    } else {
                        StatusBarUtils.setTranslucentForView(this@MainActivity, 0, null)
                    }
                }
                is MakeMoneyFragment -> this.updateBarForState()
                is AnswerFragment -> this.refreshAppBar()
                is SmallGameFragment -> this.refreshStatusBar()
                else -> StatusBarUtils.setColor(this@MainActivity, this@MainActivity.resources.getColor(R.color.white), 0)
            }
            transaction.show(this)
            previousFragment = this
        }
        // Allowing state loss lets a tab switch commit even after onSaveInstanceState, at the cost
        // of that change not being saved.
        transaction.commitAllowingStateLoss()
    }


    /**
     * Forwards results to the visible tab fragment only; nothing is forwarded before the first tab
     * switch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (currentFragment != null) {
            currentFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }


    //监听返回键
    override fun onBackPressed() {
        // Two presses within 2000 ms exit: a press at 10000 shows the toast, a press at 11500
        // differs by 1500 and runs the default back handling, one at 12500 shows the toast again.
        val nowTime = System.currentTimeMillis()
        if (nowTime - lastBackPressTime > 2000) {
            ToastUtils.showToast("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f")
            lastBackPressTime = nowTime
        } else {
            super.onBackPressed()
        }
    }

    /*************************************************
     * function:视图化控件,设置相关参数
     */
    private fun initViews() {

        // Finds the tab bar and content frame, builds the four tabs and their fragments, selects
        // tab 0, then handles any deep-link URI in the launching intent.
        homeIndicator = findViewById<QbTabIndicator>(R.id.mMainIndicator)
        mainFrame = findViewById<FrameLayout>(R.id.mMainFrame)
        homeIndicator!!.setOnTabClickListener(this)

        tabs = ArrayList()
        // This order fixes the indexes used by onTabClick: 0 AnswerFragment, 1 MakeMoneyFragment,
        // 2 SmallGameFragment, 3 HomeFragment.
        tabs!!.add(TabItem(R.drawable.selector_tab_home, R.string.tab_1, AnswerFragment.newInstance()))
        tabs!!.add(TabItem(R.drawable.selector_tab_money, R.string.tab_2, MakeMoneyFragment.newInstance()))
        tabs!!.add(TabItem(R.drawable.selector_tab_game, R.string.tab_3, SmallGameFragment.newInstance()))
        tabs!!.add(TabItem(R.drawable.selector_tab_me, R.string.tab_4, HomeFragment.newInstance()))

        // Must precede setTabs and setCurrentTab so fragments is filled before the indicator can
        // report a tab index.
        this.attachTabFragments(tabs!!)

        homeIndicator!!.setTabs(tabs!!)
        homeIndicator!!.setCurrentTab(0)

        // A data URI in the launching intent is passed to WebSchemeRedirect as a web click.
        if (intent != null) {
            val uri = intent.data
            Logger.log("mainActivity uri = $uri")
            if (uri != null) {
                WebSchemeRedirect.handleWebClick(this, null, uri, true)
            }
        }
    }

    /**
     * Makes the new intent the current one and hands it to ShareInstall, since this activity may
     * receive further intents without being recreated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getIntent().putExtras(intent)
        ShareInstall.getInstance().a(intent, shareInstallListener)

    }

    // 微信回调分享事件
    fun onEvent(event: WeixinReturnEvent) {
        // An errCode of 0 counts as a successful share and claims the task reward carried in
        // extras; other codes are only logged.
        val count = event.errCode
        Logger.debug("WeixinReturnEvent =$count")
        Logger.debug("WeixinReturnEvent parmas=" + event.extras)
        if (count == 0) {
            handleTaskReward(event.extras)
        }
    }

    // QQ回调分享事件
    fun onEvent(event: TencentReturnEvent?) {
        if (event != null) {
            Logger.debug("TencentReturnEvent parmas ")
            if (event.resultCode == TencentReturnEvent.successCode) {
                handleTaskReward(event.extras)
            } else {
                // other result codes are not handled
                TencentReturnEvent.secondValue
            }
        }
    }


    /**
     * Claims points for a shared task; both task_id and points must be present and non-empty, and
     * nothing is sent if the service locator returns null.
     */
    fun handleTaskReward(map: Map<String, String>?) {
        if (map != null) {
            val taskId = map["task_id"]
            val points = map["points"]
            if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(points)) {
                val requester = AppServiceLocator.getService()
                if (requester != null)
                    requester.drawTaskPoints(taskId!!, "", points!!,
                            object : ResultCallback<Taskdrawpoint>() {
                                override fun onSuccess(data: Taskdrawpoint) {
                                    DialogFactory.showAwardDialog(this@MainActivity, data.title, data.point.toString()).show()
                                }

                                // On an error result the server's message is shown as a toast
                                // after the base handling.
                                override fun onEvent(code: String, error: String) {
                                    super.onEvent(code, error)
                                    ToastUtils.showToast(error)
                                }
                            })

            }
        }

    }


    fun onEvent(event: EmptyMarkerEvent) {
    }

    /**
     * Refreshes the red-point state and logs the resulting info.
     */
    fun onEvent(event: RedPointEvent) {
        RedPointManager.instance.refresh()
        val redInfo = RedPointManager.instance.eventsRedInfo
        Logger.debug("RedPointControlManager.instance.eventsRedInfo=" + redInfo)
    }

    fun onEvent(event: EventType) {
    }

    /**
     * Lets other screens switch tabs by posting TabSwitchEvent; its value is passed straight to
     * the tab indicator.
     */
    fun onEvent(event: TabSwitchEvent) {
        val tab = event.value
        homeIndicator!!.setCurrentTab(tab)
    }


    /**
     * Public way to select a tab, again through the indicator.
     */
    fun setCurrentTab(index: Int) {
        homeIndicator!!.setCurrentTab(index)
    }


    /**
     * Saves the primaryType ad list as JSON under videoAdKey for other screens to read.
     */
    private class VideoAdListCallback : ResultCallback<ResultListInfo<ThirdListAdReturn.ThAdInfo>>() {

        override fun onSuccess(data: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            saveThirdListAd(data)
        }

        fun saveThirdListAd(adList: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            // The anonymous TypeToken keeps the generic list type so Gson serializes each ThAdInfo
            // in full.
            val adListJson = GsonUtils.toJson(adList.list, object : TypeToken<List<ThirdListAdReturn.ThAdInfo>>() {

            }.type)
            Logger.debug("getThirdListAd1=$adListJson")
            ConfigHelper.getInstance().putString(AppConstants.AdTypes.videoAdKey, adListJson)

        }
    }

    /**
     * Same as VideoAdListCallback but for secondaryType, stored under infoAdKey.
     */
    private class InfoAdListCallback : ResultCallback<ResultListInfo<ThirdListAdReturn.ThAdInfo>>() {

        override fun onSuccess(data: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            saveThirdListAd(data)
        }

        fun saveThirdListAd(adList: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            val adListJson = GsonUtils.toJson(adList.list, object : TypeToken<List<ThirdListAdReturn.ThAdInfo>>() {

            }.type)
            Logger.debug("getThirdListAd2=$adListJson")
            ConfigHelper.getInstance().putString(AppConstants.AdTypes.infoAdKey, adListJson)

        }
    }

    /**
     * Same again for quaternaryType, stored under bannerAdKey.
     */
    private class BannerAdListCallback : ResultCallback<ResultListInfo<ThirdListAdReturn.ThAdInfo>>() {

        override fun onSuccess(data: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            saveThirdListAd(data)
        }

        internal fun saveThirdListAd(adList: ResultListInfo<ThirdListAdReturn.ThAdInfo>) {
            val adListJson = GsonUtils.toJson(adList.list, object : TypeToken<List<ThirdListAdReturn.ThAdInfo>>() {

            }.type)
            Logger.debug("getThirdListAd4=$adListJson")
            ConfigHelper.getInstance().putString(AppConstants.AdTypes.bannerAdKey, adListJson)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Registered sticky, so the last sticky event of each handled type is delivered on
        // registration; the check prevents registering twice when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this@MainActivity)) {
            EventBus.getDefault().registerSticky(this@MainActivity)
        }

    }

    /**
     * Handles ShareInstall data for launch intents in the same way as ShareInstallInfoCallback,
     * storing inviteCode and fromType.
     */
    private class ShareInstallListener : e_2 {
        override fun a(info: String) {
            Logger.debug("ShareInstall-1info = $info")
            try {
                val jsonObject = JSONObject(info)

                val inviteCode = jsonObject.optString("inviteCode")
                val fromType = jsonObject.optString("fromType")
                Log.d("ShareInstall", "inviteCode = $inviteCode")

                ConfigHelper.getInstance().putString("inviteCode", inviteCode)
                ConfigHelper.getInstance().putString("fromType", fromType)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        /**
         * Starts MainActivity from any Context with a plain intent carrying no extras.
         */
        fun start(ctx: Context) {
            val intent = Intent(ctx, MainActivity::class.java)
            ctx.startActivity(intent)
        }
    }

}

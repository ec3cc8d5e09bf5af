/*
 * Runs the launch screen. It records a start event, stores the screen size, asks for permissions
 * and then lets LauncherPresenter drive the screen through the LauncherView callbacks. When the
 * presenter calls showSplashAd, a configured ad id is chosen by a stored rotating index and loaded
 * with either TTAdNative or AdLoader.showSplashAd. Dismiss, no ad, a tick at zero, error, timeout,
 * a missing view, skip and time over each call navigateToMain. That method uses mLeave so that
 * MainActivity is opened at most once, then finishes this screen.
 */
package com.jalmerio.ansquestion.view.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import com.analytics.agent.EventTracker
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.NetworkUtils
import com.obdeno.common.util.DateUtils
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.JsonUtil
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.AppUpdateChecker
import com.jalmerio.ansquestion.base.model.ConfigKeys as Constant
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.ThirdListAdReturn
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdSdkHolder
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import kotlinx.android.synthetic.main.lancher_activity.*
import java.util.Date
import kotlin.math.roundToInt

class LancherActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Callback object handed to LauncherPresenter; it is assigned in initViews before the
     * presenter is built, so the presenter never sees it uninitialised.
     */
    lateinit var lancherView: LauncherView

    /**
     * Built in initViews before checkPermissions, because every permission path ends in
     * presenter.start().
     */
    private lateinit var presenter: LauncherPresenter
    /**
     * 开始界面的点击事件
     *
     * @param view
     */
    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    /**
     * Wall-clock time in milliseconds taken when initViews runs.
     */
    private var mStartTime: Long = 0
    /**
     * Set by onBackPressed, onDestroy and the first navigateToMain; once true, navigateToMain
     * returns at once.
     */
    private var mLeave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lancher_activity)
        hideToolbar()
        //记录激活
        if (TextUtils.isEmpty(UserSession.authToken)) {
            EventTracker.track(this, TrackEvent.New_Start_App.code)
        } else
            EventTracker.track(this, TrackEvent.Start_App.code)
        enabled = false
        initViews()
    }

    private fun initViews() {
        //隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mStartTime = System.currentTimeMillis()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // The stored size is read later by loadTtSplashAd to size the ad image, so this must run
        // before the presenter can ask for an ad.
        AppConstants.ScreenSize.instance.setWidth(dm.widthPixels)//得到宽度
        AppConstants.ScreenSize.instance.setHeight(dm.heightPixels)//得到高度
        lancherView = object : LauncherView {
            override fun openMain() {
                navigateToMain()
            }

            // Ads whose platform is 1 go to loadTtSplashAd, and every other platform value goes to
            // loadQqSplashAd. An empty configured list falls back to
            // AppConstants.AdIds.splashAdId. The stored index is raised on every call, including
            // the fallback case.
            override fun showSplashAd() {
                //命中率 , 优先读取第三方的
                val index = ConfigHelper.instance.getInt("screenAdPosition")
                val thirdAdIds = JsonUtil.parseList(ConfigHelper.instance.getString(AppConstants.AdTypes.instance.screenAdKey), ThirdListAdReturn.ThAdInfo::class.java);
                val idCount = thirdAdIds.size
                if (StringUtils.isNotEmpty(thirdAdIds)) {
                    // Rotates through the configured ad ids: with a stored index of 5 and 3 ids,
                    // position 2 is used and 6 is stored for the next launch. The isNotEmpty check
                    // above keeps idCount from being zero here.
                    val position = index % idCount
                    val thAdInfo = thirdAdIds.get(position)
                    if (thAdInfo.platform == 1) {
                        loadTtSplashAd(thAdInfo.code_id)
                    } else {
                        loadQqSplashAd(thAdInfo.code_id)
                    }
                } else {
                    loadQqSplashAd(AppConstants.AdIds.splashAdId)
                }
                ConfigHelper.instance.putInt("screenAdPosition", index + 1)
            }

            // UserSession.load() is the only work done on showLoading; hideLoading does nothing.
            override fun showLoading() {
                UserSession.load()
            }

            override fun hideLoading() {

            }

            // AppUpdateChecker gets navigateToMain as its follow-up, so leaving the update flow
            // continues to the main screen through the same single-open guard.
            override fun offerUpdate(version: String, content: String, url: String) {
                AppUpdateChecker(this@LancherActivity).check(version, content, url) { navigateToMain() }
            }

            // Passed on to logStartError, which sends at most one report for each activity
            // instance.
            override fun reportStartError(code: String, msg: String) {
                logStartError(this@LancherActivity, code, msg)
            }
        }
        Logger.d("initUI---1")
        presenter = LauncherPresenter(lancherView)
        checkPermissions()
        clearAllNotification()
    }

    /**
     * 清空消息通知栏
     */
    private fun clearAllNotification() {
        // NotificationManager.cancelAll removes the notifications this app has posted, so a fresh
        // launch starts with an empty tray for this app.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * Setting mLeave before the activity closes keeps later ad callbacks from opening
     * MainActivity.
     */
    override fun onBackPressed() {
        mLeave = true
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLeave = true
        Logger.i("LancherActivity onDestory")
    }

    /**
     * Becomes true after the first report, so repeated start errors are not reported again.
     */
    private var mStartError = false

    /**
     * Builds one text report from the error code and message, device model, API level, network
     * type, IP address and the current formatted time, and sends it with EventTracker.reportError.
     */
    fun logStartError(ctx: Context, code: String, msg: String) {
        if (!mStartError) {
            val sb = StringBuffer()
            val model = Build.MODEL
            val brand = Build.MANUFACTURER
            val networkType = NetworkUtils.getNetworkType(this)
            val sdkVersion = Build.VERSION.SDK_INT //系统的api版本号
            val ip = NetworkUtils.getIpAddress(this)
            EventTracker.reportError(this, "start接口错误 code=$code msg=$msg\n 设备信息 --> " + sb.append(
                    "基本信息(UserAgent): $model-- android $sdkVersion\n").append("网络类型: $networkType\n")
                    .append("网络IP地址 :$ip\n")
                    .append("时间 :" + DateUtils.format(Date(System.currentTimeMillis()))).toString())
            mStartError = true
        }

    }

    /**
     * Any return from the stopped state goes straight to the main screen; if navigation already
     * happened, mLeave makes this call do nothing.
     */
    override fun onRestart() {
        super.onRestart()
        navigateToMain()
    }

    private fun navigateToMain() {
        // Several callbacks can call this: tick, dismiss, skip, time over and onRestart. The flag
        // stops MainActivity from opening after the user pressed back, the activity was
        // destroyed or MainActivity was already opened.
        if (mLeave) return
        mLeave = true
        // A fresh Intent is used, but the launching intent's data URI is copied, so MainActivity
        // receives the same link; finish() removes the launcher from the back stack.
        val intent = Intent()
        intent.data = this@LancherActivity.intent.data
        intent.setClass(this@LancherActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun checkPermissions() {
        // Only WRITE_EXTERNAL_STORAGE is checked. If it is granted, the presenter starts at once
        // and the other permissions are not requested here. Otherwise a dialog is shown, and
        // clicking its bannerView dismisses it and requests four permissions with request code
        // 100.
        if (ContextCompat.checkSelfPermission(this@LancherActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val dialog = DialogFactory.instance.showPermissionsDialog(this@LancherActivity)
            dialog.bannerView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    requestPermissions(this@LancherActivity, arrayOf(Constant.PERMISSONURL.ACCESS_FINE_LOCATION.value, Constant.PERMISSONURL.EXTRA_STORAGE.value, Constant.PERMISSONURL.READ_EXTERNAL_STORAGE.value, Constant.PERMISSONURL.READ_PHONE_STATE.value), "", 100, object : ToolbarActivity.PermissionCallback {
                        override fun onGranted() {
                            presenter.start()
                        }

                        // Denial still starts the presenter, so launch is never blocked. The toast
                        // appears only while Constant's shown flag is unset, and the flag is then
                        // set.
                        override fun onDenied() {
                            if (!Constant.isPermissionErrorShown()) {
                                ToastUtils.instance.showToast(Constant.PERMISSONURL.READ_PHONE_STATE.errorMsg)
                                Constant.setPermissionErrorShown(true)
                            }
                            presenter.start()
                        }
                    })
                }
            })
            dialog.show()
        } else presenter.start()
    }

    /**
     * 加载启动页
     */
    private fun loadQqSplashAd(codeId: String) {
        // Ad events are reported through SplashADListener. Dismiss and no-ad both move on to the
        // main screen, and the other events only log.
        AdLoader.showSplashAd(this, container, codeId, object : SplashADListener {
            override fun onADExposure() {
                Logger.d("------")
            }

            override fun onADDismissed() {
                Logger.d("------")
                navigateToMain()
            }

            override fun onADPresent() {
                Logger.d("------")
            }

            override fun onADLoaded(expireTime: Long) {
                Logger.d("------")
            }

            override fun onNoAD(error: AdError?) {
                Logger.d("------" + error)
                navigateToMain()
            }

            override fun onADClicked() {
                Logger.d("------")
            }

            override fun onADTick(millis: Long) {
                // Milliseconds are rounded to whole seconds. For example, 400 ms gives 0.4, which
                // rounds to 0 and navigates, while 500 ms gives 0.5, which rounds to 1 and waits
                // for a later tick.
                val seconds: Int = (millis / 1000f).roundToInt()
                Logger.d("SplashADTick- " + millis + "ms" + "==" + seconds)
                if (seconds <= 0) {
                    navigateToMain()
                }
            }

        }, 4000)
    }


    /**
     * Created in a field initialiser, so it runs when the activity object is constructed, before
     * onCreate.
     */
    private val adNative: TTAdNative = AdSdkHolder.ttAdManager.createAdNative(this@LancherActivity)
    /**
     * Passed to loadSplashAd as an Int; when the request runs past it, the SDK calls onTimeout,
     * which moves on to the main screen.
     */
    private var mTimeoutMs = 3000L

    private fun loadTtSplashAd(codeId: String) {
        // The accepted image size is the full screen width by the screen height minus 79 dp. For
        // example, a height of 1920 px with dp2px(79) at 237 px gives 1683 px.
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(AppConstants.ScreenSize.instance.width, AppConstants.ScreenSize.instance.getHeight() - DensityUtil.dp2px(this, 79.0f))//69+10
                .build()
        //加载开屏广告
        adNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                Log.d(TAG, message)
                // The SDK error message is shown to the user as a toast before moving on.
                showMessage(message)
                // Set on every outcome of the load (error, timeout or success), so it marks that
                // the request has finished.
                adRequestDone = true
                navigateToMain()
            }

            @MainThread
            override fun onTimeout() {
                adRequestDone = true
                navigateToMain()
            }

            @MainThread
            override fun onSplashAdLoad(ad: TTSplashAd) {
                Log.d(TAG, "开屏广告请求成功")
                adRequestDone = true
                //获取SplashView
                val splashView = ad.getSplashView()
                // A null view sends the user to the main screen immediately. The interaction
                // listener below is still attached in that case.
                if (splashView != null) {
                    // Clearing the container first leaves the ad view as its only child.
                    container.removeAllViews()
                    //把SplashView 添加到ViewGroup中
                    container.addView(splashView)
                } else {
                    navigateToMain()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        Log.d(TAG, "onAdClicked")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        Log.d(TAG, "onAdShow")
                    }

                    override fun onAdSkip() {
                        Log.d(TAG, "onAdSkip")
                        navigateToMain()
                    }

                    override fun onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver")
                        navigateToMain()
                    }
                })
                // The download listener is only attached for download-type ads.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        private var hasShow = false
                        override fun onIdle() {

                        }

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            // onDownloadActive can fire repeatedly, and hasShow limits the "下载中"
                            // toast to one per ad.
                            if (!hasShow) {
                                showMessage("下载中...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            showMessage("下载暂停...")
                        }

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            showMessage("下载失败...")
                        }

                        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {

                        }

                        override fun onInstalled(fileName: String, appName: String) {

                        }
                    })
                }
            }
        }, mTimeoutMs.toInt())
    }

    /**
     * Used by the ad error and download callbacks to show text as a toast.
     */
    fun showMessage(msg: String) {
        ToastUtils.instance.showToast(msg)
    }

    /**
     * Log tag used by the TTAdNative callbacks.
     */
    val TAG: String = LancherActivity::class.java.simpleName
    private var delayTime = 3000L
    /**
     * Set to true by each completion path of loadTtSplashAd.
     */
    var adRequestDone = false
    private var stage = 1

}

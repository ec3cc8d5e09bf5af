/*
 * Picks and loads the splash, banner, feed and reward-video ads from one of two ad SDKs. Each feed
 * comes from a JSON list stored in ConfigHelper and is played in turn: a per-type counter, also
 * kept in ConfigHelper, picks the entry, and the entry's platform chooses the SDK. Entries with
 * platform 2 go to the com.qq.e SDK and all others to the bytedance TTAdNative SDK. Each loader
 * passes a listener that later delivers the view, or starts and stops the TimerControl. bannerView
 * is the single shared banner object that GdtBannerListener reads back when its ad arrives.
 */
package com.jalmerio.ansquestion.view.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.JsonUtil
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.AppConstants.AdIds
import com.jalmerio.ansquestion.base.model.AppConstants.AdTypes
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.ThirdListAdReturn.ThAdInfo
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import kotlin.jvm.internal.Ref

object AdLoader {

    /**
     * Holds at most one live banner from the com.qq.e SDK at a time; only loadGdtBanner replaces
     * it, and GdtBannerListener reads it in onADReceive to hand it to the caller.
     */
    var bannerView: UnifiedBannerView? = null
        private set

    /**
     * Called again by both reward-video listeners when a video closes, so the play-count request
     * is sent after each reward video.
     */
    fun initialize(adLoader: AdLoader) {
        adLoader.fetchAdConfig()
    }

    /**
     * 开屏广告
     */
    fun showSplashAd(
        activity: Activity,
        adContainer: ViewGroup,
        posId: String,
        listener: SplashADListener?,
        fetchDelay: Int
    ) {
        // The SDK loads the ad itself and shows it in adContainer, waiting at most fetchDelay;
        // results go only to listener.
        val splashAD = SplashAD(activity, posId, listener, fetchDelay)
        splashAD.fetchAndShowIn(adContainer)
    }

    /**
     * banner广告
     */
    fun loadBannerAd(context: Context, listener: AdViewCallback) {
        // Rotation counter for banners; it is read here and written back as one more at the end,
        // so successive calls walk the list in order.
        val localPosition = ConfigHelper.instance.getInt("bannerAdPosition")
        val bannerAdv = JsonUtil.parseList(ConfigHelper.instance.getString(AdTypes.bannerAdKey), ThAdInfo::class.java)
        val listSize: Int = bannerAdv.size
        // listSize is read before this check but only used as a divisor inside it, so an empty or
        // unparsable list never reaches localPosition % 0.
        if (StringUtils.isNotEmpty(bannerAdv)) {
            // Index is the counter modulo the list length, e.g. counter 5 with 3 entries gives
            // entry 2, and counter 6 wraps back to entry 0.
            var thAdInfo = bannerAdv[localPosition%listSize]//顺序播放
            Logger.d("thadInfo=${thAdInfo.platform}-${thAdInfo.code_id}")
            if (thAdInfo.platform == 2) {
                // This SDK's banner needs an Activity; with any other Context nothing loads and
                // the listener is never called, but the counter still advances.
                if (context is Activity) loadGdtBanner(context, thAdInfo.code_id, listener)
            } else {
                loadTtBanner(context, thAdInfo.code_id, 350f, 55f, listener)
            }
        } else {
            // With no configured list, the fixed bannerAdId from AppConstants is loaded through
            // the bytedance SDK.
            loadTtBanner(context, AdIds.bannerAdId, 350f, 55f, listener)
        }
        //更新本地次数
        // The counter advances on every call, including the empty-list fallback and the case where
        // nothing was loaded.
        ConfigHelper.instance.putInt("bannerAdPosition",localPosition + 1)
    }

    /**
     * 信息流广告
     */
    fun loadInfoAd(context: Context, listener: AdViewCallback) {
        val localPosition = ConfigHelper.instance.getInt("infoAdPosition")
        val infoAdvJsonList = ConfigHelper.instance.getString(AdTypes.infoAdKey)
        Logger.d("infoAdvJsonList=${infoAdvJsonList}")
        val infoAdv = JsonUtil.parseList(infoAdvJsonList, ThAdInfo::class.java)
        val listSize: Int = infoAdv.size
        // Same rotation as banners: counter 4 with 2 entries picks entry 0.
        if (StringUtils.isNotEmpty(infoAdv)) {
            var thAdInfo = infoAdv[localPosition % listSize]//顺序播放
            if (thAdInfo.platform == 2) {
                // Platform 2 entries for the feed go to skipBanner, whose body is empty, so no
                // feed ad loads and the listener gets no call.
                if (context is Activity) skipBanner(context, thAdInfo.code_id, listener)
            } else {
                // A height of 0 is passed as the accepted express-view height for feed ads, while
                // banners use 55.
                loadTtInfo(context, thAdInfo.code_id, 350f, 0f, listener)
            }
        } else {
            loadTtInfo(context, AdIds.instance.nativeAdId, 350f, 0f, listener)
        }
        //更新本地次数
        ConfigHelper.instance.putInt("infoAdPosition",localPosition + 1)
    }

    /**
     * 视频广告
     */
    fun loadVideoAd(context: Context, timerControl: TimerControl?) {
        val localPosition = ConfigHelper.instance.getInt("videoAdPosition")
        val videoAdvJsonList = ConfigHelper.instance.getString(AdTypes.videoAdKey)
        Logger.d("videoAdvJsonList=${videoAdvJsonList}")
        val videoAdv = JsonUtil.parseList(videoAdvJsonList, ThAdInfo::class.java)
        val listSize: Int = videoAdv.size
        if (StringUtils.isNotEmpty(videoAdv)) {
            // Same rotation: counter 7 with 3 entries picks entry 1.
            var thAdInfo = videoAdv[localPosition % listSize]//顺序播放
            if (thAdInfo.platform == 2) {
                // Passes muted = true; a non-Activity context loads no video here, so the timer is
                // neither started nor stopped.
                if (context is Activity) loadGdtRewardVideo(context, thAdInfo.code_id, timerControl, true)
            } else {
                loadTtRewardVideo(context, thAdInfo.code_id, 1, timerControl)
            }
        } else {
            loadTtRewardVideo(context, AppConstants.AdIds.rewardAdId, 1, timerControl)
        }
        //更新本地次数
        ConfigHelper.instance.putInt("videoAdPosition",localPosition + 1)
    }

    // 广点通信息流广告暂不加载
    private fun skipBanner(
        activity: Activity, codeId: String, callback: AdViewCallback
    ) {
    }

    /**
     * 广点通
     */
    private fun loadGdtBanner(
        activity: Activity, codeId: String, callback: AdViewCallback
    ) {
        // The old banner's children are removed and it is destroyed before a new one is made, so
        // bannerView never points at a stale view.
        if(bannerView!=null){
            Logger.d("unifiedBannerView-parent=${ bannerView!!.parent}")
            Logger.d("unifiedBannerView=${bannerView}")
            val childCount = bannerView!!.childCount
            Logger.d("unifiedBannerView.childCount=${childCount}")
            bannerView!!.removeAllViews()
            bannerView!!.destroy()
            bannerView = null
        }
        // bannerView is assigned before loadAD, which lets GdtBannerListener.onADReceive find it
        // through AdLoader.
        bannerView = UnifiedBannerView(activity, codeId, GdtBannerListener(callback))
        bannerView?.loadAD()
    }

    /**
     * 头条
     */
    private fun loadTtBanner(
        context: Context, codeId: String, expressViewWidth: Float, expressViewHeight: Float, callback: AdViewCallback
    ) {
        val mTTAdNative: TTAdNative? = AdSdkHolder.ttAdManager.createAdNative(context)
        // Boxed so the listener can reset the same value before rendering; 0 here means rendering
        // has not started yet.
        val startTime = Ref.LongRef()
        startTime.element = 0
        Log.e("ExpressView", "create mTTAdNative : center: " + System.currentTimeMillis())
        AdSdkHolder.ttAdManager.requestPermissionIfNecessary(context)
        Log.e("ExpressView", "create mTTAdNative : end: " + System.currentTimeMillis())
        // Requests one ad with deep links allowed, at the given express size in dp and a 600x150
        // image size.
        val adSlot = AdSlot.Builder().setCodeId(codeId)
            //support deep link
            .setSupportDeepLink(true).setAdCount(1)
            //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
            .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
            .setImageAcceptedSize(600, 150).build()
        // The result arrives in BannerExpressListener, which renders the first ad and passes the
        // view to callback.
        mTTAdNative?.loadBannerExpressAd(adSlot, BannerExpressListener(startTime, callback, context))
    }


    /**
     * 信息流广告
     * 头条
     */
    private fun loadTtInfo(
        context: Context, codeId: String, expressViewWidth: Float, expressViewHeight: Float, callback: AdViewCallback
    ) {
        val mTTAdNative: TTAdNative? = AdSdkHolder.ttAdManager.createAdNative(context)
        val startTime = Ref.LongRef()
        startTime.element = 0
        Log.e("ExpressView", "create mTTAdNative : center: " + System.currentTimeMillis())
        AdSdkHolder.ttAdManager.requestPermissionIfNecessary(context)
        Log.e("ExpressView", "create mTTAdNative : end: " + System.currentTimeMillis())
        val adSlot = AdSlot.Builder().setCodeId(codeId)
            //support deep link
            .setSupportDeepLink(true).setAdCount(1)
            //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看
            .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
            .setImageAcceptedSize(640, 320).build()
        // Unlike the banner path, this asserts createAdNative gave a non-null object, so a null
        // throws here.
        mTTAdNative!!.loadNativeExpressAd(adSlot, NativeExpressListener(startTime, callback, context))
    }

    /**
     * 广点通
     */
    private fun loadGdtRewardVideo(context: Context, codeId: String, timerControl: TimerControl?, muted: Boolean) {
        // The listener needs the ad object that is created with it, so both share this box and it
        // is filled once the constructor returns.
        val rewardVideoAD = Ref.ObjectRef<RewardVideoAD?>()
        rewardVideoAD.element = null
        rewardVideoAD.element = RewardVideoAD(
            context, codeId,
            GdtRewardVideoListener(timerControl, rewardVideoAD),
            muted
        )
        // Loading only; GdtRewardVideoListener.onADLoad shows the video through the same box.
        rewardVideoAD.element!!.loadAD()
    }


    private fun fetchAdConfig() {
        // The result is passed to AdRequestCallback, whose handlers do nothing, so this request
        // has no effect on local state here.
        AppServiceLocator.getService()?.getPlayCount(AdRequestCallback())
    }

    /**
     * 头条激励视频广告
     */
    private fun loadTtRewardVideo(
        context: Context, codeId: String?, orientation: Int, timerControl: TimerControl?
    ) {
        // Reward slot: 3 coins named 金币, user ID from UserSession, orientation taken from the
        // caller (loadVideoAd passes 1), and a 1080x1920 image size.
        val mTTAdNative: TTAdNative? = AdSdkHolder.ttAdManager.createAdNative(context)
        AdSdkHolder.ttAdManager.requestPermissionIfNecessary(context)
        //创建激励视频广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder().setCodeId(codeId)
            //support deep link
            .setSupportDeepLink(true)
            /*  奖励的名称 */
            .setRewardName("金币")
            /*  奖励的数量 */
            .setRewardAmount(3)
            /*  用户 ID */
            .setUserID(UserSession.userId.toString())
            /*  扩展字段 */
            .setMediaExtra("media_extra").setOrientation(orientation).setImageAcceptedSize(1080, 1920).build()
        // TtRewardVideoListener shows the video as soon as it loads and restarts the timer when it
        // closes.
        mTTAdNative!!.loadRewardVideoAd(adSlot, TtRewardVideoListener(timerControl, context))
    }
}

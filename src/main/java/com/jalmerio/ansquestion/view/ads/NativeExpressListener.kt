/*
 * Handles the bytedance feed (native express) load result in the same way BannerExpressListener
 * handles banners. It takes the first ad, attaches render, dislike and optional download
 * listeners, then renders it. A successful render goes to onView, a dislike choice to onEmpty and
 * a failure to onError. startTime is shared with AdLoader.loadTtInfo and is set just before
 * rendering, so it measures from there.
 */
package com.jalmerio.ansquestion.view.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import kotlin.jvm.internal.Ref

internal class NativeExpressListener(
    private val startTime: Ref.LongRef,
    private val callback: AdViewCallback?,
    private val context: Context
) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, message: String) {
        // Before any render, startTime is still 0, so this value is the raw current time, not an
        // elapsed time.
        Log.e("ExpressView", "广告加载失败！" + (System.currentTimeMillis() - startTime.element))
        val thread = Thread.currentThread()
        Log.e("ExpressView  thread  ", "onError : " + thread.name)
        Log.e("ExpressView  thread  ", "onError-message : $message")
        if (callback!=null)callback.onError(code,message)
    }

    /**
     * The list is non-null here, unlike in BannerExpressListener, so only an empty list is checked
     * for.
     */
    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
        Log.e("ExpressView", "create onNativeExpressAdLoad : success: " + System.currentTimeMillis())
        // An empty batch returns without calling back to the caller.
        if (ads.size == 0) {
            Log.e("ExpressView", "adsList is Null ！")
            return
        }

        val mTTAd = ads[0]
        if (mTTAd != null) {
            mTTAd.setExpressInteractionListener(object : ExpressAdListener() {
                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    Log.e("ExpressView", "create mTTAd?.render() : onRenderSuccess: " + System.currentTimeMillis())
                    Log.e("ExpressView", "广告渲染成功")
                    val thread = Thread.currentThread()
                    Log.e("ExpressView  thread : ", "onRenderSuccess : " + thread.name)
                    if (callback!=null)callback.onView(view)
                }

            })
            // Requires an Activity context; loadTtInfo accepts any Context, so a non-Activity one
            // throws at this cast.
            mTTAd.setDislikeCallback(context as Activity, object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String) {
                    Log.e("ExpressView", "点击 $value")
                    // A dislike choice tells the caller to drop the ad view through onEmpty.
                    callback!!.onEmpty()
                }

                override fun onCancel() {
                    Log.e("ExpressView", "点击取消")
                }
            })
            // A download listener is set only for download-type ads.
            if (mTTAd.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) mTTAd.setDownloadListener(AppDownloadListener())
            startTime.element = System.currentTimeMillis()
            Log.e("ExpressView", "create mTTAd?.render() : start: " + System.currentTimeMillis())
            val thread = Thread.currentThread()
            Log.e("ExpressView  thread  ", "onError : " + thread.name)
            // Render is called after every listener and the start time are set, so the success
            // callback finds them in place.
            mTTAd.render()
        } else {
            Log.e("ExpressView", "mTTAd is Null ！")
        }
    }

}

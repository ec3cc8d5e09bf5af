/*
 * Handles the bytedance banner load result. It renders the first ad of the batch and hands the
 * rendered view to AdViewCallback.onView. When the user dislikes the ad it calls onEmpty, and a
 * load failure goes to onError. The startTime box is shared with AdLoader.loadTtBanner, which sets
 * it to 0; this listener sets it just before rendering.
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

internal class BannerExpressListener(
    private val startTime: Ref.LongRef,
    private val callback: AdViewCallback?,
    private val context: Context
) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, message: String) {
        // The logged time is now minus startTime, which is still 0 at this point unless a render
        // has already begun.
        Log.e("ExpressView", "广告加载失败！" + (System.currentTimeMillis() - startTime.element))
        val thread = Thread.currentThread()
        Log.e("ExpressView  thread  ", "onError : " + thread.name)
        if (callback!=null)callback.onError(code,message)
    }

    override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
        // A null or empty batch returns without any callback, so the caller hears nothing in that
        // case.
        if (list == null || list.size == 0) {
            return
        }
        // Only the first ad is used, matching the single ad requested through setAdCount(1).
        val mTTAd = list[0]
        if (mTTAd != null) {
            mTTAd.setExpressInteractionListener(object : ExpressAdListener() {
                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    Log.e("ExpressView", "create mTTAd?.render() : onRenderSuccess: " + System.currentTimeMillis())
                    Log.e("ExpressView", "广告渲染成功")
                    val thread = Thread.currentThread()
                    Log.e("ExpressView  thread : ", "onRenderSuccess : " + thread.name)
                    // The view reaches the caller only after a successful render, not on load.
                    callback?.onView(view)
                }
            })
            // The cast requires the listener to be built with an Activity; any other Context
            // throws here.
            mTTAd.setDislikeCallback(context as Activity, object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String) {
                    Log.e("ExpressView", "点击 $value")
                    // A dislike choice asks the caller to clear the slot through onEmpty, and
                    // cancelling does nothing.
                    callback!!.onEmpty()
                }

                override fun onCancel() {
                    Log.e("ExpressView", "点击取消")
                }
            })
            // A download listener is attached only for ads whose interaction type is download.
            if (mTTAd.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) mTTAd.setDownloadListener(AppDownloadListener())
            startTime.element = System.currentTimeMillis()
            Log.e("ExpressView", "create mTTAd?.render() : start: " + System.currentTimeMillis())
            val thread = Thread.currentThread()
            Log.e("ExpressView  thread  ", "onError : " + thread.name)
            // Rendering runs last, after every listener is set, so onRenderSuccess cannot fire
            // before the interaction listener exists.
            mTTAd.render()
        } else {
            Log.e("ExpressView", "mTTAd is Null ！")
        }
    }
}

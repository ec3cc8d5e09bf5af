/*
 * Plays a bytedance reward video as soon as it loads. It stops the TimerControl on a load error.
 * When the video closes it sends the play-count request again through AdLoader.initialize and then
 * restarts the timer. The context must be an Activity, since showing the video casts it.
 */
package com.jalmerio.ansquestion.view.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.jalmerio.ansquestion.view.callback.TimerControl

internal class TtRewardVideoListener(
    private val timerControl: TimerControl?,
    private val context: Context
) : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, message: String) {
        Log.e("ExpressView", message)
        val thread = Thread.currentThread()
        Log.e("ExpressView  thread : ", "onError : " + thread.name)
        // Stopping the timer here balances the restart in onAdClose, which never runs when loading
        // fails.
        timerControl?.stop()
    }

    override fun onRewardVideoCached() {
        Log.e("ExpressView", "rewardVideoAd video cached")
    }

    override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
        Log.e("ExpressView", "rewardVideoAd loaded")
        // The interaction listener is set before showRewardVideoAd so the close event is not
        // missed.
        ttRewardVideoAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {}
            override fun onAdVideoBarClick() {}
            override fun onAdClose() {
                // The config request is sent first and the timer restarted second, the opposite
                // order to GdtRewardVideoListener.
                AdLoader.initialize(AdLoader)
                timerControl?.start()
            }

            override fun onVideoComplete() {}
            override fun onVideoError() {}
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {}
            override fun onSkippedVideo() {}
        })
        ttRewardVideoAd.setDownloadListener(AppDownloadListener())
        // Shown right after loading and without waiting for onRewardVideoCached; a non-Activity
        // context throws at this cast.
        ttRewardVideoAd.showRewardVideoAd(context as Activity)
    }

}

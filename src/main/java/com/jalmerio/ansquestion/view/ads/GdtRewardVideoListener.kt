/*
 * Drives a com.qq.e reward video through its lifecycle. The ad shows as soon as it loads, through
 * the box that AdLoader.loadGdtRewardVideo fills after creating it. Closing the video restarts the
 * timer and sends the play-count request again, while an error stops the timer.
 */
package com.jalmerio.ansquestion.view.ads

import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import kotlin.jvm.internal.Ref

internal class GdtRewardVideoListener(
    private val timerControl: TimerControl?,
    private val adRef: Ref.ObjectRef<RewardVideoAD?>
) : RewardVideoADListener {
    ///AD 加载激励视频成功回调
    override fun onADLoad() {
        Logger.d("onADLoad")
        // The box was filled right after construction in loadGdtRewardVideo, so it holds the ad by
        // the time loading ends; if it were still null, nothing would show.
        adRef.element?.showAD()
    }

    //激励视频广告被关闭时调用
    override fun onADClose() {
        Logger.d("onADClose")
        // The timer starts before the config request here, which is the reverse of the order in
        // TtRewardVideoListener.
        timerControl?.start()
        AdLoader.initialize(AdLoader)
    }

    override fun onError(e: AdError?) {
        // On error the timer is stopped and never restarted by this listener, since onADClose will
        // not follow a failed load.
        timerControl?.stop()
        Logger.d("${e?.errorCode} --${e?.errorMsg}")
    }

    override fun onVideoCached() {}
    override fun onADShow() {} // 激励视频广告页面展示
    override fun onADExpose() {} // 激励视频广告曝光
    override fun onReward() {} // 激励视频广告奖励发放
    override fun onADClick() {} // 激励视频广告被点击
    override fun onVideoComplete() {} // 激励视频播放完毕
}

/*
 * On click, plays a video ad with the RedPacketAdCallback held in the Ref while index still points
 * inside pointsList; otherwise it shows one of two toasts. An empty pointsList makes the click do
 * nothing.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.view.ads.AdLoader
import kotlin.jvm.internal.Ref

/**
 * Plays a video ad to unlock the next red packet; when none are left to unlock, shows a toast instead.
 */
class RedPacketOpenClickListener(
    private val pointsList: Ref.ObjectRef<List<FirstAlertReturn.PointsArr>?>,
    private val index: Ref.IntRef,
    private val context: Context,
    private val appAdCallbackListener: Ref.ObjectRef<RedPacketAdCallback>,
    private val openRed: Ref.IntRef,
    private val adpaterLists: Ref.ObjectRef<MutableList<FirstAlertReturn.PointsArr>>
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (StringUtils.isNotEmpty(pointsList.element)) {
            if (index.element < pointsList.element!!.size) {
                AdLoader.loadVideoAd(context, appAdCallbackListener.element)
            } else {
                // openRed equal to the list size means every packet is drawn, so the toast says to
                // come back tomorrow; otherwise it says all packets are unlocked.
                if (openRed.element == adpaterLists.element.size)
                    ToastUtils.instance.showToast("今日红包已拆完，明日再来！")
                else
                    ToastUtils.instance.showToast("红包已全部解锁完成！")
            }
        }
    }
}

/*
 * Acts as a TimerControl for a video ad: start() unlocks the red packet at index, reloads the
 * first-alert data, and redraws the welfare list and its tip text. All state lives in Ref holders,
 * so the index, list and openRed count written here are seen by any code holding the same Refs.
 * Each failed request shows the server's error as a toast, and stop() only logs.
 */
package com.jalmerio.ansquestion.view.widget

import android.widget.TextView
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.view.adapter.NewUserWalfareAdapter
import com.jalmerio.ansquestion.view.callback.TimerControl
import kotlin.jvm.internal.Ref

/**
 * Called when a video ad completes, unlocking a red packet and refreshing the UI.
 * Shows a toast when a request fails.
 */
class RedPacketAdCallback(
    private val pointsList: Ref.ObjectRef<List<FirstAlertReturn.PointsArr>?>,
    private val index: Ref.IntRef,
    private val adpaterLists: Ref.ObjectRef<MutableList<FirstAlertReturn.PointsArr>>,
    private val openRed: Ref.IntRef,
    private val welfareAdapter: Ref.ObjectRef<NewUserWalfareAdapter>,
    private val tipsUnlock: TextView
) : TimerControl {
    override fun start() {
        // Nothing happens when pointsList has no entries, as judged by StringUtils.isNotEmpty.
        if (StringUtils.isNotEmpty(pointsList.element)) {
            // Clamps index to the last entry so the lookup below stays in range; for example, with
            // 3 entries an index of 5 becomes 2.
            if (index.element >= pointsList.element!!.size) {
                index.element = pointsList.element!!.size - 1
            }
            val arr = pointsList.element!![index.element]
            val service = AppServiceLocator.getService()
            if (service == null) return
            // The unlock is keyed by the entry's task_sonid, and only a successful unlock triggers
            // the reload.
            service.unlockRed(arr.task_sonid.toString(), object : ResultCallback<String>() {
                override fun onSuccess(response: String) {
                    val inner = AppServiceLocator.getService()
                    if (inner == null) return
                    inner.getFirstAlert(object : ResultCallback<FirstAlertReturn>() {
                        override fun onSuccess(firstAlertReturn: FirstAlertReturn) {
                            pointsList.element = firstAlertReturn.redinfo!!.pointsArr
                            adpaterLists.element.clear()
                            // openRed is reset, then recounted as the number of entries already
                            // drawn (isAlreadyDraw 1); for example, 2 of 5 drawn gives 2.
                            openRed.element = 0
                            for (item in pointsList.element!!) {
                                if (item.isAlreadyDraw == 1) openRed.element++
                                item.itemType = NewUserWalfareAdapter.itemType
                                adpaterLists.element.add(item)
                            }
                            welfareAdapter.element.setList(adpaterLists.element)
                            // When every entry is drawn, the tip shows the finished-for-today text
                            // and its animation stops; otherwise it shows the unlock prompt and
                            // pulses.
                            if (openRed.element == adpaterLists.element.size) {
                                tipsUnlock.text = "今日红包已拆完，明日再来"
                                tipsUnlock.clearAnimation()
                            } else {
                                tipsUnlock.text = "观看完整视频解锁红包"
                                WidgetAnimations.startPulse(tipsUnlock)
                            }
                            // index advances only after both requests succeed, so a failure leaves
                            // the same packet to be unlocked next time.
                            index.element++
                        }

                        override fun onEvent(code: String, errorInfo: String) {
                            super.onEvent(code, errorInfo)
                            ToastUtils.instance.showToast(errorInfo)
                        }
                    })
                }

                override fun onEvent(code: String, errorInfo: String) {
                    super.onEvent(code, errorInfo)
                    ToastUtils.instance.showToast(errorInfo)
                }
            })
        }
    }

    override fun stop() {
        Logger.e("appAdCallbackListener--------onError")
    }
}

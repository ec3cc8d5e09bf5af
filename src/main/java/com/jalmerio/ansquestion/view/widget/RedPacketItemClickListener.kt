/*
 * Handles a tap on one red packet in the new-user welfare list. A locked entry only gets a toast,
 * while an unlocked one is drawn through drawTaskPoints. A successful draw updates the score text
 * and session, then reloads the first-alert data to rebuild the list, openRed and the tip text
 * through the Ref holders. Every failed request shows the server's error as a toast, and index is
 * not touched here.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.view.adapter.NewUserWalfareAdapter
import kotlin.jvm.internal.Ref

/**
 * Handles clicks for the new-user welfare red packet list.
 * Draws the points of an unlocked red packet, then reloads the red packet list
 * and updates the tips text. Failed requests are shown as a toast.
 */
class RedPacketItemClickListener(
    private val type: Int,
    private val taskId: String,
    private val totalRed: TextView,
    private val pointsList: Ref.ObjectRef<List<FirstAlertReturn.PointsArr>?>,
    private val adpaterLists: Ref.ObjectRef<MutableList<FirstAlertReturn.PointsArr>>,
    private val openRed: Ref.IntRef,
    private val welfareAdapter: Ref.ObjectRef<NewUserWalfareAdapter>,
    private val tipsUnlock: TextView
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The tapped item is read from the adapter's data by position and cast to PointsArr, so
        // the list must hold only those entries.
        if (StringUtils.isNotEmpty(adapter!!.data)) {
            val arr = adapter.data[position] as FirstAlertReturn.PointsArr
            // isLock 0 marks a packet not yet unlocked; the user is told to unlock it first, and
            // no request is sent.
            if (arr.isLock == 0) {
                ToastUtils.instance.showToast("请先解锁红包！")
                return
            }
            val service = AppServiceLocator.getService()
            // Without a service the tap is ignored silently.
            if (service == null) return
            // type 0 always sends the code "5"; any other type sends taskId.
            service.drawTaskPoints(
                if (type == 0) "5" else taskId,
                arr.task_sonid.toString(),
                arr.points,
                object : ResultCallback<Taskdrawpoint>() {
                    override fun onSuccess(taskDrawPoint: Taskdrawpoint) {
                        with(taskDrawPoint) {
                            // The returned user_score is shown in the coin income label and saved
                            // to UserSession before the list reloads.
                            totalRed.text = "金币收益：$user_score"
                            UserSession.updateScore(user_score)
                            val inner = AppServiceLocator.getService()
                            // This return leaves onSuccess, so the score is already updated even
                            // when the reload cannot start.
                            if (inner == null) return
                            inner.getFirstAlert(object : ResultCallback<FirstAlertReturn>() {
                                override fun onSuccess(firstAlertReturn: FirstAlertReturn) {
                                    pointsList.element = firstAlertReturn.redinfo!!.pointsArr
                                    adpaterLists.element.clear()
                                    // openRed becomes the count of entries with isAlreadyDraw 1;
                                    // for example, 5 of 5 drawn gives 5, which equals the list
                                    // size and selects the finished branch below.
                                    openRed.element = 0
                                    for (item in pointsList.element!!) {
                                        if (item.isAlreadyDraw == 1) openRed.element++
                                        item.itemType = NewUserWalfareAdapter.itemType
                                        adpaterLists.element.add(item)
                                    }
                                    welfareAdapter.element.setList(adpaterLists.element)
                                    // When all entries are drawn, the tip shows the
                                    // come-back-tomorrow text and its animation stops; otherwise
                                    // the unlock prompt pulses.
                                    if (openRed.element == adpaterLists.element.size) {
                                        tipsUnlock.text = "今日红包已拆完，明日再来"
                                        tipsUnlock.clearAnimation()
                                    } else {
                                        tipsUnlock.text = "观看完整视频解锁红包"
                                        WidgetAnimations.startPulse(tipsUnlock)
                                    }
                                }

                                override fun onEvent(code: String, errorInfo: String) {
                                    super.onEvent(code, errorInfo)
                                    ToastUtils.instance.showToast(errorInfo)
                                }
                            })
                        }
                    }

                    override fun onEvent(code: String, errorInfo: String) {
                        super.onEvent(code, errorInfo)
                        ToastUtils.instance.showToast(errorInfo)
                    }
                })
        }
    }
}

/*
 * Rebuilds the new-user welfare list from a FirstAlertReturn. Its points array is stored in
 * pointsList, copied into the adapter list with the adapter's item type, and handed to the
 * adapter. A failed request shows the error as a toast.
 */
package com.jalmerio.ansquestion.view.widget

import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.view.adapter.NewUserWalfareAdapter
import kotlin.jvm.internal.Ref

/**
 * Callback for the first alert return data.
 */
class FirstAlertReturnCallback(
    private val pointsList: Ref.ObjectRef<List<FirstAlertReturn.PointsArr>?>,
    private val adpaterLists: Ref.ObjectRef<MutableList<FirstAlertReturn.PointsArr>>,
    private val openRed: Ref.IntRef,
    private val welfareAdapter: Ref.ObjectRef<NewUserWalfareAdapter>
) : ResultCallback<FirstAlertReturn>() {

    override fun onSuccess(firstAlertReturn: FirstAlertReturn) {
        pointsList.element = firstAlertReturn.redinfo!!.pointsArr
        adpaterLists.element.clear()
        var i = 0
        val size = pointsList.element!!.size
        while (i < size) {
            val item = pointsList.element!![i].also {
                it.itemType = NewUserWalfareAdapter.itemType
                // openRed ends as the 1-based position of the last entry with isLock 1; for
                // example, isLock values [1,1,0] give 2. If no entry has isLock 1, openRed keeps
                // its old value.
                if (it.isLock == 1) openRed.element = i + 1
            }
            adpaterLists.element.add(item)
            i++
        }
        welfareAdapter.element.setList(adpaterLists.element)
    }

    override fun onEvent(code: String, error: String) {
        super.onEvent(code, error)
        ToastUtils.instance.showToast(error)
    }
}

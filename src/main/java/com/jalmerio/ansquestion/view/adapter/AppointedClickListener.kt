/*
 * Shared click handler that shows a toast saying the item is already booked (已预约).
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import com.obdeno.common.util.ToastUtils

internal object AppointedClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ToastUtils.showToast("已预约")
    }
}

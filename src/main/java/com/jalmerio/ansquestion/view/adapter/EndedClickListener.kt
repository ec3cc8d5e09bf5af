/*
 * Shared click handler that shows a toast saying the item has already ended (已结束).
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import com.obdeno.common.util.ToastUtils

internal object EndedClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ToastUtils.showToast("已结束")
    }
}

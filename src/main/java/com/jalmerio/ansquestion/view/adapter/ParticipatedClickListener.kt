package com.jalmerio.ansquestion.view.adapter

import android.view.View
import com.obdeno.common.util.ToastUtils

/**
 * Stateless singleton shared by every participated row; it only shows a toast.
 */
internal object ParticipatedClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ToastUtils.showToast("已参与")
    }
}

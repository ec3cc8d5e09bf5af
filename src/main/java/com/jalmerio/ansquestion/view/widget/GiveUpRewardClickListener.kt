/*
 * Click listener that toasts that the game's gold-coin reward of the given points was given up,
 * then dismisses the dialog.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

class GiveUpRewardClickListener(
    private val points: Int,
    private val dialog: CustomDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ToastUtils.instance.showToast("放弃领取游戏${points}金币奖励")
        dialog.dismiss()
    }
}

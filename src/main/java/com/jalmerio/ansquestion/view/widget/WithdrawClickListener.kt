package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.WithdrawActivity
import com.jalmerio.ansquestion.view.activity.login.LoginActivity

/**
 * Starts the WithdrawActivity when both account checks allow it; otherwise starts the LoginActivity.
 */
class WithdrawClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View) {
        // Withdraw opens only when a cached file exists and no user info is present; every other
        // case goes to login.
        if (AppUtils.hasCachedFile() && !AppUtils.hasUserInfo()) {
            WithdrawActivity.LAUNCHER.launch(context)
        } else {
            LoginActivity.launcher.launch(context)
        }
    }
}

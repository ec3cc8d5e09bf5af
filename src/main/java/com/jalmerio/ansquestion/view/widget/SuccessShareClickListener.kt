package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.ui.AppUiHelper

/**
 * Same behaviour as FailShareClickListener: invite sharing with the stored context.
 */
internal class SuccessShareClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppUiHelper.shareInvite(context)
    }
}

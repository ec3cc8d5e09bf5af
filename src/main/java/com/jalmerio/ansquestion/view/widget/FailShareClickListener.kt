package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.ui.AppUiHelper

/**
 * Keeps the context it was built with and uses it on every click.
 */
internal class FailShareClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUiHelper.shareInvite(context)
    }
}

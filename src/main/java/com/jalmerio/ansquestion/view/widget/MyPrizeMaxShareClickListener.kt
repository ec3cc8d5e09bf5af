/*
 * Each click calls AppUiHelper.shareWithFromType with the context held since construction; the
 * clicked view is unused.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.model.ui.AppUiHelper

internal class MyPrizeMaxShareClickListener(private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppUiHelper.shareWithFromType(context)
    }
}

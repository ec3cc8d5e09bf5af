/*
 * Click listener that dismisses its CustomDialog and does nothing more on click.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Dismisses the dialog.
 */
class DismissOnlyClickListener(private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}

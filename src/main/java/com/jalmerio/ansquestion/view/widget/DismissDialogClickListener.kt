/*
 * On any click, dismisses the CustomDialog held since construction; nothing else runs.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Dismisses [dialog].
 */
class DismissDialogClickListener(private val dialog: CustomDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}

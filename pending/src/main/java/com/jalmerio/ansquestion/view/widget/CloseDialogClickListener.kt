package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.ButtonDialogs.BaseDialog

/**
 * Dismisses the dialog.
 */
class CloseDialogClickListener(private val dialog: BaseDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any click closes the dialog; nothing else runs.
        dialog.dismiss()
    }
}

package com.jalmerio.ansquestion.view.widget

import android.view.View

/**
 * Same as DialogDismissClickListenerBc.
 */
internal class DialogDismissClickListenerBd(private val dialog: ButtonDialogs.BaseDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

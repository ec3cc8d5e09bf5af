package com.jalmerio.ansquestion.view.widget

import android.view.View

/**
 * Holds the dialog directly, so it must exist before this listener.
 */
internal class DialogDismissClickListenerAj(private val dialog: ButtonDialogs.BaseDialog) : View.OnClickListener {


    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

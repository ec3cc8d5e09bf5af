package com.jalmerio.ansquestion.view.widget

import android.view.View

/**
 * Holds the dialog directly; it must exist before this listener.
 */
internal class InviteFailCloseClickListener(private val dialog: DialogFactory.CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

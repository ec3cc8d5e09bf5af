package com.jalmerio.ansquestion.view.widget

import android.view.View

/**
 * Same as InviteFailCloseClickListener.
 */
internal class DialogHolderCloseListener(private val dialog: DialogFactory.CustomDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

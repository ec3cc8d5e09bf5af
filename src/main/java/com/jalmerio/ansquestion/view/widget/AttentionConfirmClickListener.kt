/*
 * Dismisses the dialog it was built with on any click, whichever view was clicked.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View

class AttentionConfirmClickListener(
    private val dialog: DialogFactory.CustomDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

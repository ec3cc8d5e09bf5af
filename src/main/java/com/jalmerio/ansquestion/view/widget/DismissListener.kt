/*
 * Dismisses the dialog passed in at construction whenever the attached view is clicked.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View

class DismissListener(
    private val dialog: DialogFactory.CustomDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

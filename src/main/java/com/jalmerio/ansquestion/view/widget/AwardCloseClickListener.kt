/*
 * Closes the given custom dialog on any click; the clicked view is ignored.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View

class AwardCloseClickListener(
    private val dialog: DialogFactory.CustomDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

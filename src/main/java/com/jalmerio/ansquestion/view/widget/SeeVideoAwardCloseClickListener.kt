/*
 * Click listener that dismisses the dialog it was given when it was built.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

class SeeVideoAwardCloseClickListener(private val dialog: CustomDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

/*
 * Click listener that cancels the given dialog rather than dismissing it.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View

internal class DialogCancelClickListener(private val dialog: DialogFactory.CustomDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.cancel()
    }
}

/*
 * Closes the dialog held in the Ref at click time, then starts MyPrizeActivity with the given
 * context; the Ref lets the dialog be set after the listener exists.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.view.activity.MyPrizeActivity
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

/**
 * Opens the MyPrizeActivity after dismissing the dialog from the dialogRef variable.
 */
class MyPrizeClickListener(
    private val dialogRef: Ref.ObjectRef<CustomDialog>,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogRef.element.dismiss()
        MyPrizeActivity.start(context)
    }
}

/*
 * Dismisses whatever dialog the Ref holds at click time, so the dialog can be stored after this
 * listener is made.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

/**
 * Dismisses the dialog stored in a Ref.ObjectRef.
 */
class DialogRefDismissClickListener(private val dialogRef: Ref.ObjectRef<CustomDialog>) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogRef.element.dismiss()
    }
}

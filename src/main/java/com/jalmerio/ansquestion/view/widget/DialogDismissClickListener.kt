/*
 * Click listener that dismisses the dialog the shared reference holds when clicked, so the dialog
 * can be set after the listener is built.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import kotlin.jvm.internal.Ref

internal class DialogDismissClickListener(private val dialogRef: Ref.ObjectRef<DialogFactory.CustomDialog>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialogRef.element?.dismiss()
    }
}

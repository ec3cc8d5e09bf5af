/*
 * Dismisses the dialog held in a shared Ref, read at click time; an empty Ref makes the non-null
 * cast throw.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import kotlin.jvm.internal.Ref

class WrappedDismissListener(
    private val dialogRef: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View) {
        (dialogRef.element as DialogFactory.CustomDialog).dismiss()
    }
}

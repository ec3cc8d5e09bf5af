/*
 * Dismisses the dialog held in a shared Ref, read at click time; if the Ref is still empty, the
 * click does nothing.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import kotlin.jvm.internal.Ref

class NullSafeDismissListener(
    private val dialogRef: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = dialogRef.element as DialogFactory.CustomDialog?
        dialog?.dismiss()
    }
}

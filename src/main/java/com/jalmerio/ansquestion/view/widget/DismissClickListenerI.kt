/*
 * Click listener that dismisses the dialog in a shared holder, and does nothing if the holder is
 * still empty.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class DismissClickListenerI(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        (dialog.element as CustomDialog?)?.dismiss()
    }
}

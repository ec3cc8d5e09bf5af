/*
 * Click listener that dismisses the dialog in a shared holder; the holder must contain a
 * CustomDialog when clicked, or the cast throws.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class NewUserPrizeCloseClickListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        (dialog.element as CustomDialog).dismiss()
    }
}

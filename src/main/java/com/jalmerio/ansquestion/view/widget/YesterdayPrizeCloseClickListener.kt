/*
 * Reads the dialog from the Ref at click time, so one stored later still gets dismissed.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import kotlin.jvm.internal.Ref

internal class YesterdayPrizeCloseClickListener(private val dialogRef: Ref.ObjectRef<DialogFactory.CustomDialog>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialogRef.element?.dismiss()
    }
}

package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Shows another dialog and then dismisses the current one, as long as the activity is not finishing.
 */
class ShowDialogClickListener(
    private val context: Context,
    private val type: Int,
    private val taskId: String,
    private val points: String,
    private val dialog: CustomDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // A non-Activity context, or a finishing one, leaves both dialogs untouched.
        if (context is Activity && !context.isFinishing) {
            // The next dialog is shown before the current one is dismissed.
            DialogFactory.showNewUserGemTwoDialog(context, type, taskId, points).show()
            dialog.dismiss()
        }
    }
}

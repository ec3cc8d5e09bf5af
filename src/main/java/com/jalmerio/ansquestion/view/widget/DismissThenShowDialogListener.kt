package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * This listener dismisses the dialog, then, if [type] is 0 and the activity is not finishing,
 * shows the 'new user gem four' dialog.
 */
class DismissThenShowDialogListener(
    private val dialog: CustomDialog,
    private val type: Int,
    private val context: Context,
    private val taskId: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog always closes; the follow-up appears only for type 0 in a live Activity.
        dialog.dismiss()
        if (type == 0 && context is Activity && !context.isFinishing) {
            // type is passed on and is always 0 at this point.
            DialogFactory.showNewUserGemFourDialog(context, type, taskId).show()
        }
    }
}

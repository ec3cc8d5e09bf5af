/*
 * Single shared cancel listener that logs each dialog cancel and posts a sticky DialogCancelEvent
 * on the default EventBus, so subscribers that register after the cancel still receive it.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.DialogInterface
import de.greenrobot.event.EventBus
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.model.state.DialogCancelEvent

internal object CancelEventListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        Logger.d("setOnCancelListener-click")
        // A new DialogCancelEvent is created on every cancel.
        EventBus.getDefault().postSticky(DialogCancelEvent())
    }

}

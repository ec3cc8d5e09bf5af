/*
 * On click, records the mtgdownloads tracking event with the context, then dismisses the dialog
 * read from the shared Ref.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import kotlin.jvm.internal.Ref

class DownloadClickListener(
    private val context: Context,
    private val dialogRef: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Tracking runs first, so the event is recorded even if the dialog cast that follows
        // throws.
        EventTracker.track(context, TrackEvent.mtgdownloads.code)
        (dialogRef.element as DialogFactory.CustomDialog).dismiss()
    }
}

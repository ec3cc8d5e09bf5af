/*
 * Click listener that loads a video ad and, when its timer control starts, closes the dialog if it
 * is still open and then submits the points string.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog

/**
 * Plays a video ad, then submits the given points.
 */
class ShareDialogClickListener(
    private val context: Context,
    private val dialog: CustomDialog?,
    private val points: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        AdLoader.loadVideoAd(
            context,
            object : TimerControl {
                override fun start() {
                    // A null dialog, a closed one or a finishing activity only skips the
                    // dismissal; the points are submitted in every case.
                    dialog?.let {
                        if (it.isShowing && context is Activity && !context.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                    DialogFactory.submitPoints(context, points)
                }

                override fun stop() {}
            }
        )
    }

}

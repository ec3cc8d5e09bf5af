/*
 * Click listener that, after a click guard passes, logs a tracking event and loads a video ad.
 * When the ad's timer control starts, it closes the dialog if it is still open and then submits
 * the coin amount through DialogFactory.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.obdeno.common.util.ExternalBrowser
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import kotlin.jvm.internal.Ref

class RegisterDoubleGoldClickListener(
    private val context: Context,
    private val dialog: Ref.ObjectRef<*>,
    private val coin: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // When ExternalBrowser.canClick returns false the click is ignored, with no tracking and
        // no ad.
        if (!ExternalBrowser.canClick()) {
            return
        }
        EventTracker.track(context, TrackEvent.Successful_registration_double_gold.code)
        AdLoader.loadVideoAd(
            context,
            object : TimerControl {
                override fun start() {
                    (dialog.element as CustomDialog?)?.let {
                        // A null holder or a closed dialog skips the dismissal; points are still
                        // submitted with coin.
                        if (it.isShowing && context is Activity && !context.isFinishing) {
                            it.dismiss()
                        }
                    }
                    DialogFactory.submitPoints(context, coin)
                }

                // stop is empty, so only start drives the dismissal and the submission.
                override fun stop() {}
            }
        )
    }
}

/*
 * Click handler that records a customer-service tracking event and opens a dialog built from the
 * given chance info.
 */
package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.view.View
import com.analytics.agent.EventTracker
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn

internal class ChanceInfoClickListener(
    private val context: Context,
    private val chanceInfo: AntiepidemicReturn.ChanceInfo
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        //联系客服次数统计
        if (context is Activity && !context.isFinishing) {
            EventTracker.track(
                context,
                TrackEvent.Customer_service_opportunities.code
            )
        }
        // The dialog opens even when the Activity check fails; only the tracking is skipped for a
        // finishing or non-Activity context.
        DialogFactory.showSendChallengesCountDialog(context, chanceInfo).show()
    }
}

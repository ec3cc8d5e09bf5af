package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class AwardDoubleBannerCallback(
    private val relativeLayoutRef: Ref.ObjectRef<RelativeLayout>,
    private val frameLayoutRef: Ref.ObjectRef<FrameLayout>,
) : AdViewCallback() {
    /**
     * Old children are removed first so repeated callbacks never stack ads.
     */
    override fun onView(view: View) {
        relativeLayoutRef.element?.visibility = View.VISIBLE
        frameLayoutRef.element?.removeAllViews()
        frameLayoutRef.element?.addView(view)
    }

    /**
     * Unlike DoubleAwardBannerCallback, the frame stays visible; only its children are removed.
     */
    override fun onError(code: Int, message: String) {
        relativeLayoutRef.element.visibility = View.GONE
        frameLayoutRef.element!!.removeAllViews()
    }

    override fun onEmpty() {
        relativeLayoutRef.element?.visibility = View.GONE
    }
}

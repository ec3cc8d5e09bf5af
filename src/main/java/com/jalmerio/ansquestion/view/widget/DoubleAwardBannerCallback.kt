package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class DoubleAwardBannerCallback(
    private val relativeLayoutRef: Ref.ObjectRef<RelativeLayout>,
    private val frameLayoutRef: Ref.ObjectRef<FrameLayout>,
) : AdViewCallback() {
    override fun onView(view: View) {
        relativeLayoutRef.element.visibility = View.VISIBLE
        frameLayoutRef.element.visibility = View.VISIBLE
        // Clears old content first so only one ad view sits in the frame.
        frameLayoutRef.element.removeAllViews()
        frameLayoutRef.element.addView(view)
    }

    /**
     * Unlike onEmpty, errors also clear the ads and hide the frame.
     */
    override fun onError(code: Int, message: String) {
        frameLayoutRef.element.removeAllViews()
        frameLayoutRef.element.visibility = View.GONE
        relativeLayoutRef.element.visibility = View.GONE
    }

    /**
     * Only the outer layout is hidden; any ad already in the frame stays attached.
     */
    override fun onEmpty() {
        relativeLayoutRef.element?.visibility = View.GONE
    }
}

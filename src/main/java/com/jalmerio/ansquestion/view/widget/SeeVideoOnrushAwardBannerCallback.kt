/*
 * Ad-view callback that shows a banner in a frame container and hides the parent layout on an
 * error or an empty result.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class SeeVideoOnrushAwardBannerCallback(
    private val relativeLayout: Ref.ObjectRef<*>,
    private val container: Ref.ObjectRef<*>
) : AdViewCallback() {

    /**
     * Every cast in this class is nullable, so an unset holder in any callback skips that step
     * instead of throwing.
     */
    override fun onView(view: View) {
        (relativeLayout.element as RelativeLayout?)?.visibility = View.VISIBLE
        (container.element as FrameLayout?)?.removeAllViews()
        (container.element as FrameLayout?)?.addView(view)
    }

    override fun onError(code: Int, message: String) {
        (container.element as FrameLayout?)?.removeAllViews()
        (relativeLayout.element as RelativeLayout?)?.visibility = View.GONE
    }

    override fun onEmpty() {
        (relativeLayout.element as RelativeLayout?)?.visibility = View.GONE
    }
}

/*
 * Shows the banner with a delivered ad view as the only child of the FrameLayout container, and
 * hides the banner on error or when nothing comes back; an error also empties the container.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class BannerLoadCallback(
    private val bannerRef: Ref.ObjectRef<*>,
    private val containerRef: Ref.ObjectRef<*>
) : AdViewCallback() {

    /**
     * Safe casts: an empty Ref here is skipped, whereas the non-null casts in onError throw on
     * one.
     */
    override fun onView(view: View) {
        (bannerRef.element as RelativeLayout?)?.visibility = View.VISIBLE
        (containerRef.element as FrameLayout?)?.removeAllViews()
        (containerRef.element as FrameLayout?)?.addView(view)
    }

    override fun onError(code: Int, message: String) {
        (bannerRef.element as RelativeLayout).visibility = View.GONE
        (containerRef.element as FrameLayout).removeAllViews()
    }

    override fun onEmpty() {
        (bannerRef.element as RelativeLayout?)?.visibility = View.GONE
    }
}

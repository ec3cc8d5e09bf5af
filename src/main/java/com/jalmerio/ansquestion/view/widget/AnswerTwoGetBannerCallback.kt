/*
 * Places a delivered ad view in the rounded-corner container and shows the banner, or hides the
 * banner on error or when nothing comes back; both views are read from the shared Ref holders on
 * every call, not at construction.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class AnswerTwoGetBannerCallback(
    private val bannerRef: Ref.ObjectRef<*>,
    private val containerRef: Ref.ObjectRef<*>
) : AdViewCallback() {

    /**
     * The container is emptied before adding, so repeated deliveries replace the old ad view
     * instead of stacking.
     */
    override fun onView(view: View) {
        (bannerRef.element as RelativeLayout).visibility = View.VISIBLE
        (containerRef.element as RoundedCornerLayout).removeAllViews()
        (containerRef.element as RoundedCornerLayout).addView(view)
    }

    override fun onError(code: Int, message: String) {
        (bannerRef.element as RelativeLayout).visibility = View.GONE
        (containerRef.element as RoundedCornerLayout).removeAllViews()
    }

    override fun onEmpty() {
        (bannerRef.element as RelativeLayout?)?.visibility = View.GONE
    }
}

/*
 * Ad-view callback that puts a loaded banner into a frame container and shows its parent layout,
 * hiding that layout on error or when no ad is returned.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class PlayGameBannerCallback(
    private val relativeLayout: Ref.ObjectRef<*>,
    private val container: Ref.ObjectRef<*>
) : AdViewCallback() {

    override fun onView(view: View) {
        (relativeLayout.element as RelativeLayout).visibility = View.VISIBLE
        (container.element as FrameLayout?)?.removeAllViews()
        (container.element as FrameLayout?)?.addView(view)
    }

    /**
     * Unlike onView, a null container holder throws here because of the non-null assertion.
     */
    override fun onError(code: Int, message: String) {
        (relativeLayout.element as RelativeLayout).visibility = View.GONE
        (container.element as FrameLayout?)!!.removeAllViews()
    }

    override fun onEmpty() {
        (relativeLayout.element as RelativeLayout?)?.visibility = View.GONE
    }
}

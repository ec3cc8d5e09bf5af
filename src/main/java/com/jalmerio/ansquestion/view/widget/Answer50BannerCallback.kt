/*
 * Ad-view callback that shows a loaded banner inside a rounded-corner container and hides the
 * surrounding relative layout when loading fails or returns nothing.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.RelativeLayout
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlin.jvm.internal.Ref

class Answer50BannerCallback(
    private val relativeLayout: Ref.ObjectRef<*>,
    private val container: Ref.ObjectRef<*>
) : AdViewCallback() {

    /**
     * Both holders must already hold their views, because these casts are non-null and an unset
     * holder throws. Old children are removed first, so the container holds only the newest
     * banner.
     */
    override fun onView(view: View) {
        (relativeLayout.element as RelativeLayout).visibility = View.VISIBLE
        (container.element as RoundedCornerLayout).visibility = View.VISIBLE
        (container.element as RoundedCornerLayout).removeAllViews()
        (container.element as RoundedCornerLayout).addView(view)
    }

    override fun onError(code: Int, message: String) {
        (container.element as RoundedCornerLayout).removeAllViews()
        (container.element as RoundedCornerLayout).visibility = View.GONE
        (relativeLayout.element as RelativeLayout).visibility = View.GONE
    }

    override fun onEmpty() {
        (relativeLayout.element as RelativeLayout?)?.visibility = View.GONE
    }
}

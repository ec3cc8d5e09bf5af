/*
 * Base callback whose hooks for a ready view, a framed view, an error or an empty result all do
 * nothing, so callers override only the ones they need.
 */
package com.jalmerio.ansquestion.view.ads

import android.view.View
import android.widget.FrameLayout

open class AdViewCallback {

    open fun onView(view: View) {

    }

    open fun onFrameView(view: FrameLayout){

    }

    open fun onError(code: Int, message: String) {

    }


    open fun onEmpty() {

    }

}

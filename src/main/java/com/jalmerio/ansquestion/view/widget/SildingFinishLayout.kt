/*
 * onDrag turns finger moves into scrollTo calls and, on release, starts the scroller;
 * computeScroll then drives the slide frame by frame. The finishing flag carries the slide-out
 * decision from release to the scroller's end.
 */
package com.jalmerio.ansquestion.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import android.widget.Scroller

/**
 * Layout closed by sliding it to the right: a drag that starts on the touch view (setTouchView)
 * moves the whole layout with the finger; released past a third of the width it slides out and
 * the listener's onSildingFinish runs, otherwise it slides back.
 */
class SildingFinishLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    interface OnSildingFinishListener {
        fun onSildingFinish()
    }

    private val scroller = Scroller(context)
    /**
     * Minimum rightward move, in pixels, before a touch counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnSildingFinishListener? = null
    private var downX = 0f
    private var dragging = false
    private var finishing = false

    fun setOnSildingFinishListener(listener: OnSildingFinishListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTouchView(touchView: View) {
        // The handler always returns true, so the touch view consumes all its touches, clicks
        // included.
        touchView.setOnTouchListener { _, event -> onDrag(event) }
    }

    private fun onDrag(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates, because the layout scrolls and view-relative positions
                // would shift with it.
                downX = event.rawX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                // Only a rightward move past the slop starts a drag; leftward moves never do.
                if (!dragging && dx > touchSlop) dragging = true
                // A negative scroll moves the content right; dx 150 gives scrollTo(-150, 0), and
                // leftward motion is clamped at 0.
                if (dragging) scrollTo(-Math.max(0f, dx).toInt(), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // With width 900, the threshold is 300: released at 350 px it slides out, at
                    // 200 it slides back.
                    if (-scrollX >= width / 3) slideOut() else slideBack()
                }
            }
        }
        return true
    }

    private fun slideOut() {
        finishing = true
        // Remaining distance to the right edge: width 900, scrollX -400 gives delta 500, ending at
        // -900 after 500 ms, one millisecond per pixel.
        val delta = width + scrollX
        scroller.startScroll(scrollX, 0, -delta, 0, Math.abs(delta))
        postInvalidateOnAnimation()
    }

    private fun slideBack() {
        // Back to scroll 0, taking one millisecond per pixel travelled.
        scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX))
        postInvalidateOnAnimation()
    }

    /**
     * Called while drawing; each posted invalidation brings the next frame until the scroller
     * ends.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidateOnAnimation()
            // Only a slide-out sets finishing, so the listener runs once at its end and never
            // after a slide-back.
            if (scroller.isFinished && finishing) {
                finishing = false
                listener?.onSildingFinish()
            }
        }
    }
}

/*
 * Clipping is done in dispatchDraw, so only the children are rounded, not this layout's own
 * background, which is drawn before it.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout whose children (e.g. an ad view) are clipped to a rounded rectangle of
 * [cornerRadius] px (8dp by default).
 */
class RoundedCornerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The setter invalidates so a new radius is redrawn at once.
     */
    var cornerRadius: Float = 8 * resources.displayMetrics.density
        set(value) { field = value; invalidate() }

    private val clip = Path()
    private val rect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        // Rebuilding the path from the current size on every draw keeps the clip right after any
        // resize.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // Save and restore keep the clip from affecting drawing after the children.
        val save = canvas.save()
        canvas.clipPath(clip)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}

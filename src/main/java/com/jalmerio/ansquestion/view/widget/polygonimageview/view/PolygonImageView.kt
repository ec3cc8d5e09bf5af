/*
 * Clips the normal image drawing to a regular polygon path, rebuilt on every draw from the current
 * size and padding.
 */
package com.jalmerio.ansquestion.view.widget.polygonimageview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView drawn inside a regular polygon (a hexagon by default, one vertex at the top) that
 * fits the view's content area.
 */
class PolygonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    private val vertices = 6

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        // With no content area there is nothing to draw, not even the image.
        if (w <= 0 || h <= 0) return
        val cx = paddingLeft + w / 2f
        val cy = paddingTop + h / 2f
        // The polygon touches the shorter side: a 200x100 content area gives r = 50, centred at
        // (100, 50) plus the padding.
        val r = Math.min(w, h) / 2f
        path.reset()
        for (i in 0 until vertices) {
            // Starting at -π/2 puts vertex 0 straight above the centre; with 6 vertices each step
            // adds 60°, clockwise on screen.
            val angle = -Math.PI / 2 + 2 * Math.PI * i / vertices
            val x = (cx + r * Math.cos(angle)).toFloat()
            val y = (cy + r * Math.sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        // Saving and restoring keeps the clip to the image drawing only.
        val save = canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}

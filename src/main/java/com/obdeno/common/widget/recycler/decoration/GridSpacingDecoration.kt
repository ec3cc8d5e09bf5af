package com.obdeno.common.widget.recycler.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Gaps between the cells of a grid (or a one-column list): [horizontalSpacing] px between columns
 * and [verticalSpacing] px between rows, none on the outer edges. The gaps are painted in [color]
 * (pass a transparent colour for plain space).
 */
class GridSpacingDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int,
                            color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color; style = Paint.Style.FILL }
    private val bounds = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount: Int
        val column: Int
        val lm = parent.layoutManager
        val lp = view.layoutParams
        when {
            lm is GridLayoutManager && lp is GridLayoutManager.LayoutParams -> {
                spanCount = lm.spanCount
                column = lp.spanIndex
            }
            lm is StaggeredGridLayoutManager && lp is StaggeredGridLayoutManager.LayoutParams -> {
                spanCount = lm.spanCount
                column = lp.spanIndex
            }
            else -> {
                spanCount = 1
                column = 0
            }
        }
        // Each cell takes its share of the column gaps so that all cells keep the same width.
        val left = column * horizontalSpacing / spanCount
        val right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        val top = if (firstRow(lm, position, spanCount)) 0 else verticalSpacing
        outRect.set(left, top, right, 0)
    }

    private fun firstRow(lm: RecyclerView.LayoutManager?, position: Int, spanCount: Int): Boolean =
            if (lm is GridLayoutManager) lm.spanSizeLookup.getSpanGroupIndex(position, spanCount) == 0
            else position < spanCount

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.alpha == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val l = child.left.toFloat()
            val t = child.top.toFloat()
            val r = child.right.toFloat()
            val b = child.bottom.toFloat()
            // The four bands between the child and its decorated bounds.
            c.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), t, paint)
            c.drawRect(bounds.left.toFloat(), b, bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
            c.drawRect(bounds.left.toFloat(), t, l, b, paint)
            c.drawRect(r, t, bounds.right.toFloat(), b, paint)
        }
    }
}

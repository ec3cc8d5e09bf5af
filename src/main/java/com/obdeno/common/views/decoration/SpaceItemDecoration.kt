package com.obdeno.common.views.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Blank space for a linear list: [space] px between neighbouring items and [edgeSpace] px before
 * the first and after the last, along the list's orientation. Built with [Builder].
 */
class SpaceItemDecoration private constructor(private val space: Int, private val edgeSpace: Int,
                                              private val orientation: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        val before = if (position == 0) edgeSpace else space
        val after = if (position == count - 1) edgeSpace else 0
        if (orientation == LinearLayout.VERTICAL) outRect.set(0, before, 0, after)
        else outRect.set(before, 0, after, 0)
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var space = 0
        private var edgeSpace = 0
        private var orientation = LinearLayout.VERTICAL

        /** [space] px between items, [edgeSpace] px at both ends of the list. */
        fun setSpace(space: Int, edgeSpace: Int): Builder {
            this.space = space
            this.edgeSpace = edgeSpace
            return this
        }

        /** LinearLayout.VERTICAL (default) or LinearLayout.HORIZONTAL. */
        fun setOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun build(): SpaceItemDecoration = SpaceItemDecoration(space, edgeSpace, orientation)
    }
}

package com.jalmerio.ansquestion.view.fragments

import androidx.recyclerview.widget.GridLayoutManager

class AnswerFragment{
    // Every item spans two columns of the grid.
    class DoubleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * The span is the same for every position, so each item always takes two spans.
         */
        override fun getSpanSize(position: Int): Int {
            return 2
        }
    }
}

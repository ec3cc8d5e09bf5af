/*
 * Builds a horizontal menu row in code: a fixed-size icon, a title that takes the free width, and
 * a smaller trailing text. setItem fills all three at once. Sizes are given in dp and turned into
 * pixels with the screen density.
 */
package com.jalmerio.ansquestion.view.widget.layout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of the "me" page menu: icon, title and an optional grey text at the right end.
 */
class HomeDefaultItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val descView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val d = resources.displayMetrics.density
        // The 15dp side padding applies only when XML set neither side; at density 2 that is 30px
        // on each side.
        if (paddingLeft == 0 && paddingRight == 0) setPadding((15 * d).toInt(), 0, (15 * d).toInt(), 0)
        // The same rule holds for height: an XML minimum wins, else 50dp, which is 100px at
        // density 2.
        if (minimumHeight == 0) minimumHeight = (50 * d).toInt()
        isClickable = true
        addView(iconView, LayoutParams((22 * d).toInt(), (22 * d).toInt()))
        titleView.textSize = 15f
        titleView.setTextColor(Color.parseColor("#FF333333"))
        // Width 0 with weight 1 gives the title all the space left after the icon and the trailing
        // text, which pushes that text to the right end.
        addView(titleView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = (12 * d).toInt() })
        descView.textSize = 13f
        descView.setTextColor(Color.parseColor("#FF999999"))
        addView(descView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setItem(iconRes: Int, title: String, desc: String) {
        iconView.setImageResource(iconRes)
        titleView.text = title
        descView.text = desc
    }
}

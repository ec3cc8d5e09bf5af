package com.jalmerio.ansquestion.view.widget.qbtab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Bottom tab bar: one equal-width cell (icon over label) per TabItem. The current cell and its
 * children are in the selected state, so selector icons switch by themselves. A tap on another
 * tab, or setCurrentTab, selects it and calls onTabClick; a tap on the current tab calls
 * onTabScrollTop instead.
 */
class QbTabIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    interface OnTabClickListener {
        fun onTabClick(index: Int)
        fun onTabScrollTop(index: Int)
    }

    private var listener: OnTabClickListener? = null
    private var currentIndex = -1
    private val labelColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(Color.parseColor("#FFF53C50"), Color.parseColor("#FF999999")))

    init {
        orientation = HORIZONTAL
    }

    fun setOnTabClickListener(listener: OnTabClickListener?) {
        this.listener = listener
    }

    fun setTabs(tabs: List<TabItem>) {
        removeAllViews()
        currentIndex = -1
        val d = resources.displayMetrics.density
        tabs.forEachIndexed { index, item ->
            val cell = LinearLayout(context)
            cell.orientation = VERTICAL
            cell.gravity = Gravity.CENTER
            val icon = ImageView(context)
            icon.setImageResource(item.iconRes)
            cell.addView(icon, LayoutParams((24 * d).toInt(), (24 * d).toInt()))
            val label = TextView(context)
            label.setText(item.labelRes)
            label.textSize = 11f
            label.setTextColor(labelColors)
            cell.addView(label, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = (2 * d).toInt()
            })
            cell.setOnClickListener {
                if (index == currentIndex) listener?.onTabScrollTop(index) else setCurrentTab(index)
            }
            addView(cell, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /** Selects tab index (ignored outside 0 until the tab count) and calls onTabClick. */
    fun setCurrentTab(index: Int) {
        if (index < 0 || index >= childCount) return
        currentIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        listener?.onTabClick(index)
    }
}

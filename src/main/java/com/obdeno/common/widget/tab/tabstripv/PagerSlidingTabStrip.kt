/*
 * Shows a horizontally scrolling row of clickable page titles above or below a ViewPager and keeps
 * it in step with the pager. setViewPager builds one TextView per adapter page and registers
 * pageListener. Every scroll, selection and idle event from the pager updates the shared position
 * fields, scrolls the strip, restyles or blends the tabs, redraws, and is then passed on to the
 * delegate listener. onDraw reads the same fields to paint the indicator, the underline and the
 * dividers. Calls that need the tabs do nothing until setViewPager has run.
 */
package com.obdeno.common.widget.tab.tabstripv

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * Tab strip over a ViewPager: one TextView tab per page title, an indicator bar under the current
 * tab that follows the page scroll, an optional underline across the whole strip and optional
 * dividers between tabs. Tapping a tab shows its page.
 *
 * Sizes set through the properties are in dp (textSize in sp). Style changes apply at once, also
 * after setViewPager. Page events reach the listener given to setOnPageChangeListener.
 */
class PagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * The strip's only child. The tabs are its children, and their left/right edges drive both
     * scrolling and drawing.
     */
    private val tabsContainer = LinearLayout(context)
    private var pager: ViewPager? = null
    private var delegatePageListener: ViewPager.OnPageChangeListener? = null
    private var tabCount = 0
    /**
     * The left page of the scroll in progress, as reported by onPageScrolled. The indicator starts
     * from this tab.
     */
    private var currentPosition = 0
    /**
     * How far the pager has moved from currentPosition toward the next page, from 0 up to but not
     * including 1. The indicator is interpolated by this.
     */
    private var currentPositionOffset = 0f
    /**
     * The page the pager last selected. Only this tab gets the selected colour, typeface and zoom
     * in updateTabStyles.
     */
    private var selectedPosition = 0
    /**
     * The last x passed to scrollTo, kept so repeated scroll events with the same target do not
     * scroll again.
     */
    private var lastScrollX = 0
    /**
     * A single paint shared by the indicator, the underline and the dividers. Its colour is reset
     * before each drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val argb = ArgbEvaluator()

    private var shouldExpand = false
    private var drawDivider = true
    private var fadeEnabled = false

    /**
     * Setters of values that only onDraw uses just invalidate. The text and tab-size properties
     * further down call updateTabStyles so every existing tab is restyled.
     */
    var indicatorColor: Int = Color.parseColor("#FF666666")
        set(value) { field = value; invalidate() }
    var indicatorHeight: Int = 3
        set(value) { field = value; invalidate() }
    var underlineColor: Int = Color.parseColor("#1A000000")
        set(value) { field = value; invalidate() }
    var underlineHeight: Int = 1
        set(value) { field = value; invalidate() }
    var dividerColor: Int = Color.parseColor("#1A000000")
        set(value) { field = value; invalidate() }
    var dividerPaddingTopBottom: Int = 12
        set(value) { field = value; invalidate() }
    var textSize: Int = 12
        set(value) { field = value; updateTabStyles() }
    var textColor: Int = Color.parseColor("#FF666666")
        set(value) { field = value; updateTabStyles() }
    var selectedTextColor: Int = Color.parseColor("#FF333333")
        set(value) { field = value; updateTabStyles() }
    /** Typeface style (Typeface.BOLD ...) of the selected tab; the others are normal. */
    var selectedTabTextStyle: Int = Typeface.NORMAL
        set(value) { field = value; updateTabStyles() }
    var tabPaddingLeftRight: Int = 24
        set(value) { field = value; updateTabStyles() }
    var tabMarginLeftRight: Int = 0
        set(value) { field = value; updateTabStyles() }
    /** Extra scale of the selected tab's text: 0.2f draws it at 120 %; 0 turns zooming off. */
    var zoomMax: Float = 0f
        set(value) { field = value; updateTabStyles() }

    init {
        // Fill-viewport stretches the container to at least the strip's width, which the
        // equal-weight tabs of shouldExpand need.
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        // A ViewGroup skips onDraw by default, so without this the indicator, underline and
        // dividers would never be painted.
        setWillNotDraw(false)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        addView(tabsContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** True: tabs share the strip's width equally; false: each tab is as wide as its text. */
    fun setShouldExpand(shouldExpand: Boolean) {
        this.shouldExpand = shouldExpand
        updateTabStyles()
    }

    fun setIsDrawDivider(drawDivider: Boolean) {
        this.drawDivider = drawDivider
        invalidate()
    }

    /** True: while paging, the two tabs' text colours blend between textColor and selectedTextColor. */
    fun setFadeEnabled(fadeEnabled: Boolean) {
        this.fadeEnabled = fadeEnabled
        updateTabStyles()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        delegatePageListener = listener
    }

    /** The pager must already have its adapter; the tabs are built from its page titles. */
    fun setViewPager(pager: ViewPager) {
        // Tabs are built from the adapter, so calling this before the pager has an adapter throws
        // instead of leaving an empty strip.
        val adapter = pager.adapter ?: throw IllegalStateException("ViewPager does not have adapter instance.")
        // Detaches from a previous pager so it no longer moves this strip. On the first call there
        // is none and this does nothing.
        this.pager?.removeOnPageChangeListener(pageListener)
        this.pager = pager
        pager.addOnPageChangeListener(pageListener)
        tabsContainer.removeAllViews()
        tabCount = adapter.count
        for (i in 0 until tabCount) {
            val tab = TextView(context)
            // A null page title gives an empty tab rather than failing.
            tab.text = adapter.getPageTitle(i) ?: ""
            tab.gravity = Gravity.CENTER
            tab.setSingleLine()
            tab.isFocusable = true
            // Each tab captures its own index. A tap only changes the pager's page, and the strip
            // then follows through pageListener.
            tab.setOnClickListener { pager.currentItem = i }
            tabsContainer.addView(tab)
        }
        // Starts in step with the pager's current page, with no partial scroll. Otherwise the
        // indicator and styles would refer to the previous pager.
        currentPosition = pager.currentItem
        selectedPosition = currentPosition
        currentPositionOffset = 0f
        updateTabStyles()
        // Posted so it runs after the new tabs have been laid out. Before layout their left edges
        // are 0 and the strip would not scroll to the current tab.
        post { scrollToChild(currentPosition, 0) }
    }

    /**
     * Converts dp to pixels and truncates. For example, 3 dp at density 2.75 is 8.25, which
     * becomes 8.
     */
    private fun dp(value: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private fun updateTabStyles() {
        for (i in 0 until tabsContainer.childCount) {
            val tab = tabsContainer.getChildAt(i) as TextView
            // With shouldExpand, width 0 and weight 1 give every tab an equal share of the
            // container. Otherwise each tab wraps its text.
            val lp = if (shouldExpand) LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.leftMargin = dp(tabMarginLeftRight)
            lp.rightMargin = dp(tabMarginLeftRight)
            tab.layoutParams = lp
            tab.setPadding(dp(tabPaddingLeftRight), 0, dp(tabPaddingLeftRight), 0)
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            val selected = i == selectedPosition
            tab.setTypeface(null, if (selected) selectedTabTextStyle else Typeface.NORMAL)
            tab.setTextColor(if (selected) selectedTextColor else textColor)
            tab.isSelected = selected
            // Resets every tab's scale and colour, which also clears any blending left by
            // applyScrollEffects. With zoomMax 0.2 the selected tab is 1.2 and the rest are 1.
            val scale = if (selected) 1f + zoomMax else 1f
            tab.scaleX = scale
            tab.scaleY = scale
        }
    }

    /** While paging from currentPosition to the next page by offset (0..1). */
    private fun applyScrollEffects(position: Int, offset: Float) {
        // Nothing to blend when the pager rests exactly on a page or the left page is the last
        // one.
        if (offset <= 0f || position + 1 >= tabCount) return
        val from = tabsContainer.getChildAt(position) as TextView
        val to = tabsContainer.getChildAt(position + 1) as TextView
        if (zoomMax > 0f) {
            // Zoom moves linearly between the two tabs. With zoomMax 0.2 and offset 0.25, the left
            // tab is 1.15 and the next is 1.05.
            from.scaleX = 1f + zoomMax * (1 - offset); from.scaleY = from.scaleX
            to.scaleX = 1f + zoomMax * offset; to.scaleY = to.scaleX
        }
        if (fadeEnabled) {
            // At offset 0 the left tab has selectedTextColor and the next has textColor. At offset
            // 1 the colours have swapped.
            from.setTextColor(argb.evaluate(offset, selectedTextColor, textColor) as Int)
            to.setTextColor(argb.evaluate(offset, textColor, selectedTextColor) as Int)
        }
    }

    private fun scrollToChild(position: Int, offset: Int) {
        // Returns while there are no tabs, or when the position has no tab.
        if (tabCount == 0 || position >= tabsContainer.childCount) return
        var newScrollX = tabsContainer.getChildAt(position).left + offset
        // Keeps the current tab roughly centred once the strip scrolls.
        if (position > 0 || offset > 0) newScrollX -= (width - tabsContainer.getChildAt(position).width) / 2
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX
            scrollTo(newScrollX, 0)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Stops in the layout preview and before any tabs exist, since there is no tab to place
        // the indicator under.
        if (isInEditMode || tabCount == 0 || currentPosition >= tabsContainer.childCount) return
        val h = height.toFloat()
        // indicator: under the current tab, sliding toward the next one while paging
        val current = tabsContainer.getChildAt(currentPosition)
        var left = current.left.toFloat()
        var right = current.right.toFloat()
        // Example: the current tab spans 0–100, the next spans 100–250, and the offset is 0.4. The
        // indicator then spans 40–160.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            val next = tabsContainer.getChildAt(currentPosition + 1)
            left = currentPositionOffset * next.left + (1f - currentPositionOffset) * left
            right = currentPositionOffset * next.right + (1f - currentPositionOffset) * right
        }
        paint.color = indicatorColor
        canvas.drawRect(left, h - dp(indicatorHeight), right, h, paint)
        // underline across the whole strip
        paint.color = underlineColor
        canvas.drawRect(0f, h - dp(underlineHeight), tabsContainer.width.toFloat(), h, paint)
        // dividers between tabs
        if (drawDivider) {
            paint.color = dividerColor
            val dividerWidth = dp(1).toFloat()
            // One divider of 1 dp after every tab except the last, inset from top and bottom by
            // dividerPaddingTopBottom.
            for (i in 0 until tabCount - 1) {
                val tab = tabsContainer.getChildAt(i)
                canvas.drawRect(tab.right.toFloat(), dp(dividerPaddingTopBottom).toFloat(),
                        tab.right + dividerWidth, h - dp(dividerPaddingTopBottom), paint)
            }
        }
    }

    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            currentPosition = position
            currentPositionOffset = positionOffset
            if (position < tabsContainer.childCount) {
                // The strip's scroll follows the page scroll in proportion to the tab's width. At
                // offset 0.5 it is half a tab past the tab's left edge.
                scrollToChild(position, (positionOffset * tabsContainer.getChildAt(position).width).toInt())
            }
            applyScrollEffects(position, positionOffset)
            invalidate()
            // The delegate hears every event after the strip has updated itself.
            delegatePageListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            // Selection moves the selected styling to the new tab at once, while the indicator
            // keeps following the scroll offset.
            selectedPosition = position
            updateTabStyles()
            invalidate()
            delegatePageListener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // When scrolling stops, the state is resynced from the pager's current item, the
            // partial offset is cleared, and the tabs are restyled to undo any blending.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                pager?.let {
                    currentPosition = it.currentItem
                    currentPositionOffset = 0f
                    scrollToChild(it.currentItem, 0)
                    updateTabStyles()
                    invalidate()
                }
            }
            delegatePageListener?.onPageScrollStateChanged(state)
        }
    }
}

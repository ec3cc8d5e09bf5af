/*
 * Hosts a pager of fragments with a tab strip, built from two lists that a subclass fills.
 * onCreate sets the layout and binds the strip and pager views. It then reads the tab type from
 * the intent, calls initViews, attaches the adapter and strip, and finally calls initData. The
 * adapter reads titles and mFragments live each time the pager asks, so both lists must hold
 * matching entries by then. Page selections reported by the strip are passed on to onPageChanged.
 */
package com.jalmerio.ansquestion.base.view.tabs

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obdeno.common.widget.tab.tabstripv.PagerSlidingTabStrip
import com.obdeno.common.widget.vp.NoScrollViewPager
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.model.ui.AppUiHelper

/**
 * Generic tab host wrapping a [PagerSlidingTabStrip] + ViewPager.
 *
 * Subclasses fill the title list and the corresponding Fragment list, then
 * override [initViews] / [initData] / [onPageChanged].
 *
 * Default layout: activity_base_tabs.xml with a [PagerSlidingTabStrip] +
 * [NoScrollViewPager].
 */
abstract class BaseTabActivity : ToolbarActivity() {
    protected lateinit var tabs: PagerSlidingTabStrip
    protected lateinit var pager: NoScrollViewPager
    /**
     * Tab count comes from this list alone, so mFragments needs at least as many entries or
     * getItem fails on a missing index.
     */
    protected val titles: ArrayList<String> = ArrayList()
    protected val mFragments: ArrayList<Fragment> = ArrayList()
    private var pagerAdapter: TabPagerAdapter? = null
    protected lateinit var type: String

    private var tabsContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A result of 0 from getLayoutResId means the default layout; a subclass layout still
        // needs views with the ids tabs and pager, which setupTabs uses.
        setContentView(if (getLayoutResId() == 0) R.layout.activity_base_tabs else getLayoutResId())
        hideTopLine()
        tabs = findViewById(R.id.tabs)
        pager = findViewById(R.id.pager)
        tabsContainer = findViewById(R.id.ll_base_tabs)
        // The type is read before initViews runs, so subclasses can already use it there.
        type = intent.getStringExtra(ConfigKeys.KeyStatus.TAB_TYPE.value)
        // initViews runs before the adapter is attached and initData after, so lists filled in
        // either one are seen when the pager first asks for pages.
        initViews()
        setupTabs(tabs)
        initData()
    }

    /**
     * Switches pages by index, for example selectPage(1) shows mFragments[1] under the title
     * titles[1].
     */
    fun selectPage(position: Int) {
        pager.currentItem = position
    }

    private fun setupTabs(strip: PagerSlidingTabStrip) {
        pagerAdapter = TabPagerAdapter(supportFragmentManager, this)
        pager.setNoScroll(false)
        pager.adapter = pagerAdapter
        strip.setViewPager(pager)
        // Of the three callbacks, only page selection is acted on, and it hands the new index to
        // onPageChanged.
        strip.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })

        AppUiHelper.styleTabsPlain(strip, resources, true)
    }

    /**
     * Hook for page selection, empty by default.
     */
    protected open fun onPageChanged(position: Int) {
    }

    protected abstract fun initViews()

    protected open fun getLayoutResId(): Int {
        return 0
    }

    protected abstract fun initData()

    /**
     * Adapter that pairs each tab title with its fragment from [mFragments];
     * a fragment without arguments gets an empty argument bundle.
     */
    private inner class TabPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentPagerAdapter(fm) {

        // Tab order in the strip follows the order of titles.
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

        // Arguments the subclass set on the fragment are kept.
        override fun getItem(position: Int): Fragment {
            // Returns the instance stored in the list rather than a new one; FragmentPagerAdapter
            // calls this only when it holds no fragment for the position yet.
            val fragment = mFragments[position]
            if (fragment.arguments == null) {
                fragment.arguments = Bundle()
            }
            return fragment
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
        }
    }
}

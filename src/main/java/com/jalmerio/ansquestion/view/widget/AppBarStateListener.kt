package com.jalmerio.ansquestion.view.widget

import com.google.android.material.appbar.AppBarLayout

/**
 * AppBarLayout offset listener that names the bar's state on every offset change: EXPANDED at
 * offset 0, COLLAPSED once scrolled by the whole scroll range, IDLE in between. onOffset gets
 * the raw offset first, for callers that only tint by it.
 */
abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

    enum class AppBarState {
        EXPANDED, COLLAPSED, IDLE
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        onOffset(verticalOffset)
        val range = appBarLayout?.totalScrollRange ?: 0
        val state = when {
            verticalOffset == 0 -> AppBarState.EXPANDED
            Math.abs(verticalOffset) >= range -> AppBarState.COLLAPSED
            else -> AppBarState.IDLE
        }
        onStateChanged(appBarLayout, state, verticalOffset)
    }

    open fun onOffset(i: Int) {}

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int)
}

package com.jalmerio.ansquestion.view.activity

/** What CachePresenter shows while it measures and clears the cache. */
interface CacheClearView {
    fun showCacheSize(txt: String)

    fun showClearingProgress()

    fun clearCache()
}

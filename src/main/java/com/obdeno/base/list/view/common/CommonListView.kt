package com.obdeno.base.list.view.common

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A paged list as its presenter sees it: one page of rows, or a failure. Screens may import it
 * under a shorter local name.
 */
interface CommonListView {

    /**
     * One page of rows. total is the server's row count for the whole list, which tells the
     * screen whether more pages are due.
     */
    fun setData(list: List<MultiItemEntity>, total: Int)

    fun showError(code: String, msg: String)
}

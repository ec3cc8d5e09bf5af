/*
 * Shows one ranking tab as a paged list. The tab is a coin or answer ranking for today or
 * yesterday. The host is taken as a ValueListener when attached. initPresenter wires a
 * RankPresenter to an anonymous RankView and starts the first load. Each response goes through
 * showRank, which tags every row with its view type, pulls ranks 1 to 3 into rankList and hands
 * the rest to appendItems. For coin tabs, the first page also gets a header group built from those
 * top three. The answer-today tab passes them to the host instead.
 */
package com.jalmerio.ansquestion.view.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys.ConType
import com.jalmerio.ansquestion.base.view.tabs.BasePagedListFragment
import com.jalmerio.ansquestion.model.data.ItemGroup
import com.jalmerio.ansquestion.model.data.ret.RankRet
import com.jalmerio.ansquestion.presenter.RankPresenter
import com.jalmerio.ansquestion.view.adapter.RankListAdapter
import com.jalmerio.ansquestion.view.callback.ValueListener

@SuppressLint("ValidFragment")
class RankFragment(private val tabType: String = ConType.Coin_today.type) : BasePagedListFragment() {

    companion object

    /**
     * Built in initPresenter before the first load, so onRefresh and onLoadMore must not run
     * before it.
     */
    private lateinit var rankPresenter: RankPresenter
    private lateinit var rankView: RankPresenter.RankView
    private var callback: ValueListener? = null
    /**
     * True until a coin tab has added its top-three header, so later pages do not add the header
     * again.
     */
    var firstLoad = true
    /**
     * Collects rank 1 to 3 entries from every response. Nothing in this class clears it.
     */
    val rankList: MutableList<RankRet.RankCoinInfo> = ArrayList()

    /**
     * Exposes rankList under the type Any.
     */
    val rankListObject: Any
        get() = rankList

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            callback = activity as ValueListener?
        } catch (e: Exception) {
            throw Exception("" + activity + "must implement OnArticleSelectedListener")
        }

    }

    override fun initPresenter() {
        // Pull-to-refresh is turned off for this list, although onRefresh still reloads if the
        // base class calls it.
        setRefreshEnabled(false)
        rankView = object : RankPresenter.RankView{
            override fun showRank(listData: RankRet) {
                if (listData.list!=null) {
                    val dataList = ArrayList<MultiItemEntity>()
                    var coinInfo: RankRet.RankCoinInfo
                    for (x in listData.list!!) {
                        coinInfo = x
                        if (tabType == ConType.Coin_today.type) {
                            // Coin tabs use the coin row and answer tabs the answer row. Any other
                            // tabType leaves the item type untouched.
                            coinInfo.itemType = RankListAdapter.getCoinItemType()
                        } else if (tabType == ConType.Coin_yesterday.type) {
                            coinInfo.itemType = RankListAdapter.getCoinItemType()
                        } else if (tabType == ConType.Rank_ans_today.type) {
                            coinInfo.itemType = RankListAdapter.getAnswerItemType()
                        } else if (tabType == ConType.Rank_ans_yesterday.type) {
                            coinInfo.itemType = RankListAdapter.getAnswerItemType()
                        }
                        // For example, a page with rank_id 1 to 5 puts 1, 2 and 3 here. On the
                        // first coin-tab page, dataList then becomes [header(1, 2, 3), 4, 5].
                        if (coinInfo.rank_id.toInt() == 1 || coinInfo.rank_id.toInt() == 2 || coinInfo.rank_id.toInt() == 3) {
                            rankList.add(coinInfo)
                        }
                    }
                    Logger.log("tab_mToplist.size :" + rankList.size)
                    if (tabType == ConType.Rank_ans_today.type)
                        // Only the answer-today tab hands its top entries to the host. The other
                        // three tabs never call the callback.
                        callback?.notifyValue(rankList)

                    // && binds tighter than ||, so this reads as firstLoad together with either
                    // coin tab.
                    if (firstLoad && tabType == ConType.Coin_today.type || firstLoad && tabType == ConType.Coin_yesterday.type) {
                        val itemGroup = ItemGroup()
                        itemGroup.itemType = RankListAdapter.getTopTwoCoinItemType()
                        // The header's children are rankList itself, not a copy.
                        itemGroup.children = rankList as MutableList<MultiItemEntity>
                        dataList.add(itemGroup)
                        firstLoad = !firstLoad
                    }
                    // Ranks 1 to 3 are kept out of the plain list.
                    val iterator = listData.list!!.iterator()
                    while (iterator.hasNext()) {
                        coinInfo = iterator.next()
                        if (coinInfo.rank_id.toInt() == 1 || coinInfo.rank_id.toInt() == 2 || coinInfo.rank_id.toInt() == 3) {
                            // Removing through the iterator edits the server's list in place
                            // without a concurrent-modification error.
                            iterator.remove()
                        }
                    }

                    dataList.addAll(listData.list as MutableList<MultiItemEntity>)
                    appendItems(dataList, listData.total)
                } else {
                    // A response with no list still ends the load, with no rows and a total of 0.
                    appendItems(ArrayList(), 0)
                }
            }

            override fun showError(errorMsg: String) {
                // A failed page is shown with the retry layout from getRetryLayoutId.
                showRetry(errorMsg)
            }
        }
        rankPresenter = RankPresenter(rankView)
        initList()
        loadRankData()
    }

    override fun onRefresh() {
        loadRankData()
    }

    override fun onLoadMore() {
        loadRankData()
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (mAdapter == null) {
            val dataList = ArrayList<MultiItemEntity>()
            mAdapter = RankListAdapter(dataList)
        }
        return mAdapter
    }

    /**
     * Coin tabs call loadRank with "2" and a day flag, where "0" is today and "1" is yesterday.
     * Answer tabs call loadRankByType with only the day flag. A tabType outside these four makes
     * no request.
     */
    private fun loadRankData() {
        if (tabType == ConType.Coin_today.type) {
            rankPresenter.loadRank(pages.toString(), pageSize.toString(), "2", "0")
        } else if (tabType == ConType.Coin_yesterday.type) {
            rankPresenter.loadRank(pages.toString(), pageSize.toString(), "2", "1")
        } else if (tabType == ConType.Rank_ans_today.type) {
            rankPresenter.loadRankByType(pages.toString(), pageSize.toString(), "0")
        } else if (tabType == ConType.Rank_ans_yesterday.type) {
            rankPresenter.loadRankByType(pages.toString(), pageSize.toString(), "1")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getRetryLayoutId(): Int {
        return R.layout.base_inner_retry_scoll
    }

    override fun getEmptyLayoutId(): Int {
        // Unlike the income list, an empty ranking uses its own empty layout.
        return R.layout.layout_empty_rank_answer
    }

    override fun getContentLayoutId(): Int {
        return R.layout.base_list_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows one tab of the user's income as a paged list and passes that tab's totals up to the
 * hosting activity. The host is taken as an IncomeTotalsListener when attached. initPresenter then
 * wires an IncomePresenter to an anonymous IncomeView, sets up the list and starts the first load.
 * Each response first reports total_score, total_money and money together with the tab's type, and
 * then appends its rows along with the server's total. Refresh and load-more both go through
 * loadIncome, which sends the current pages and pageSize values.
 */
package com.jalmerio.ansquestion.view.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.view.tabs.BasePagedListFragment
import com.jalmerio.ansquestion.model.data.ret.MyIncomeRet
import com.jalmerio.ansquestion.presenter.IncomePresenter
import com.jalmerio.ansquestion.view.adapter.MyIncomeAdapter
import com.jalmerio.ansquestion.view.callback.IncomeTotalsListener

/**
 * tabType decides which income is requested. The POINT type, which is the default, sends kind "2"
 * to the presenter, and any other value sends "1".
 */
@SuppressLint("ValidFragment")
class MyIncomeFragment(private val tabType: String = ConfigKeys.ConType.POINT.type) : BasePagedListFragment() {

    companion object

    /**
     * Null until onAttach runs. Responses use a safe call on it, so they skip reporting rather
     * than fail.
     */
    private var callback: IncomeTotalsListener? = null
    private lateinit var myIncomePresenter: IncomePresenter
    private lateinit var incomeView: IncomePresenter.IncomeView
    /**
     * The host must implement IncomeTotalsListener. Otherwise the failed cast is rethrown as an
     * Exception, and attaching fails.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            callback = activity as IncomeTotalsListener?
        } catch (e: Exception) {
            throw Exception("" + activity + "must implement OnArticleSelectedListener")
        }

    }

    override fun initPresenter() {
        incomeView = object : IncomePresenter.IncomeView{
            override fun showIncome(myIncomeRet: MyIncomeRet) {
                // The totals go out on every response, load-more pages included, so the host
                // always holds the figures from the latest page.
                callback?.report(tabType, myIncomeRet.total_score, myIncomeRet.total_money, myIncomeRet.money)
                appendItems(myIncomeRet.list, myIncomeRet.total)
            }
        }
        myIncomePresenter = IncomePresenter(incomeView)
        initList()
        loadIncome()
    }

    override fun onRefresh() {
        loadIncome()
    }

    override fun onLoadMore() {
        loadIncome()
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        // The adapter is built only on the first call, and later calls return that same instance.
        if (mAdapter == null) {
            val dataList = ArrayList<MultiItemEntity>()
            mAdapter = MyIncomeAdapter(dataList)
        }
        return mAdapter
    }

    private fun loadIncome() {
        // Page number and page size come from the base class at call time, so whatever the base
        // class holds for pages decides which page is fetched.
        if (tabType == ConfigKeys.ConType.POINT.type) {
            myIncomePresenter.loadIncome(pages.toString(), pageSize.toString(), "2")
        } else {
            myIncomePresenter.loadIncome(pages.toString(), pageSize.toString(), "1")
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
        return R.layout.base_empty_scoll
    }

    override fun getContentLayoutId(): Int {
        return R.layout.base_list_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

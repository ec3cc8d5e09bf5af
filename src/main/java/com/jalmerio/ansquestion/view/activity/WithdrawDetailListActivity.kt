/*
 * Shows the withdrawal record list on BaseTaskActivity's list scaffolding. initViews disables
 * load-more and wires an anonymous CommonListView callback that hands data to showList and errors
 * to showErrorState. It builds WithdrawRecordPresenter with that callback and loads the first
 * page. Refresh and reload repeat the same loadData call with the base class's page and pageSize.
 */
package com.jalmerio.ansquestion.view.activity

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.base.list.view.common.CommonListView as ListDataCallback
import com.jalmerio.ansquestion.presenter.WithdrawRecordPresenter
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.view.adapter.WithdrawDetailListAdapter

class WithdrawDetailListActivity : BaseTaskActivity() {


    private lateinit var presenter: WithdrawRecordPresenter


    override fun createAdapter(): BaseQuickAdapter<*, *> {
        // Reuses the existing adapter if the base class calls this more than once; a new one
        // starts from an empty list that showList fills.
        if (adapter == null) {
            val beans = arrayListOf<MultiItemEntity>()
            adapter = WithdrawDetailListAdapter(beans)
        }
        return adapter as WithdrawDetailListAdapter
    }

    override fun initViews(savedInstanceState: android.os.Bundle?) {
        setToolbarTitle("提现记录")
        setLoadMoreEnabled(false)
        val callback = object : ListDataCallback {
            override fun setData(list: List<MultiItemEntity>, pageNum: Int) {
                showList(list, pageNum)
            }

            override fun showError(code: String, msg: String) {
                showErrorState(code, msg)
            }

        }
        // Created before the first loadData, which relies on the presenter being initialized.
        presenter = WithdrawRecordPresenter(callback)
        loadData()
    }

    override fun onReload() {
        loadData()
    }

    override fun onDetached() {
    }


    fun loadData() {
        presenter.loadWithdrawRecords(page, pageSize)
    }

    override fun onRefresh() {
        loadData()
    }


    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, WithdrawDetailListActivity::class.java)
            activity.startActivity(intent)
        }
    }
}

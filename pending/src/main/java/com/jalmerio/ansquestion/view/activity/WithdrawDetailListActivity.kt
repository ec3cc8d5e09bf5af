package com.jalmerio.ansquestion.view.activity

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.base.data.list.callback.ListDataCallback
import com.jalmerio.ansquestion.presenter.WithdrawRecordPresenter
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.view.adapter.WithdrawDetailListAdapter

class WithdrawDetailListActivity : BaseTaskActivity() {


    private lateinit var presenter: WithdrawRecordPresenter


    override fun createAdapter(): BaseQuickAdapter<*, *> {
        // Built once and reused; later calls return the same adapter, which starts with an empty
        // list.
        if (boxAdapter == null) {
            val beans = arrayListOf<MultiItemEntity>()
            boxAdapter = WithdrawDetailListAdapter(beans)
        }
        return boxAdapter as WithdrawDetailListAdapter
    }

    override fun initViews() {
        setToolbarTitle("提现记录")
        // Load-more is off, so refresh, reload and the first load all call loadData with the base
        // class's page and pageSize.
        setLoadMoreEnabled(false)
        val callback = object : ListDataCallback {
            override fun onListLoaded(list: List<MultiItemEntity>, pageNum: Int) {
                onLoadSuccess(list, pageNum)
            }

            override fun onError(code: String, msg: String) {
                onLoadError(code, msg)
            }

        }
        // Assigned before loadData, which uses it.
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

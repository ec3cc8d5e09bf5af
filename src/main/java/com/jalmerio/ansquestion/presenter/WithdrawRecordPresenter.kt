/*
 * Loads one page of the user's withdrawal records and gives the list and the server's total count
 * to a CommonListView.
 */
package com.jalmerio.ansquestion.presenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.base.list.view.common.CommonListView
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.ResultListInfo
import com.jalmerio.ansquestion.model.data.ret.WithdrawRecordRet

class WithdrawRecordPresenter(var view: CommonListView) {
    private val api: AnswerApi? = AppServiceLocator.getService()

    fun loadWithdrawRecords(page: Int, pageSize: Int) {
        // Page and size are sent as decimal strings, so page 2 with size 20 becomes "2" and "20".
        api!!.getWithdrawRecords("" + page, "" + pageSize, object : ResultCallback<ResultListInfo<WithdrawRecordRet>>() {
            override fun onSuccess(resultListInfo: ResultListInfo<WithdrawRecordRet>) {
                val records = resultListInfo.list

                view.setData(records as MutableList<MultiItemEntity>, resultListInfo.total);
            }

            override fun onEvent(code: String, error: String) {
                // The error text is passed before the code, which is the order showError takes
                // here.
                view.showError(error, code)
            }
        })
    }
}

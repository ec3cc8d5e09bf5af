/*
 * Loads a page of asset records and hands it to an IncomeView. IncomeView has no error method, so
 * failures only show a toast.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.MyIncomeRet

class IncomePresenter(view: IncomeView) {

    var view: IncomeView = view
        private set

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    /**
     * offset, limit and type go to getAssetRecord as given, without conversion or checks.
     */
    fun loadIncome(offset: String, limit: String, type: String) {

        api.getAssetRecord(offset, limit, type, object : ResultCallback<MyIncomeRet>() {
            override fun onSuccess(myIncomeRet: MyIncomeRet) {

                view.showIncome(myIncomeRet)

            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }
        })

    }

    interface IncomeView {
        fun showIncome(myIncomeRet: MyIncomeRet)
    }

}

/*
 * Fetches the withdrawal rules from the server and passes the parsed result to CashConfigView, or
 * passes the error to both the view and a toast.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.CashConfigureRetrun
import com.jalmerio.ansquestion.view.activity.CashConfigView

class CashConfigPresenter(private val view: CashConfigView) {
    private val api: AnswerApi? = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadCashConfig() {
        api!!.getWithdrawRule(object : ResultCallback<CashConfigureRetrun>() {
            override fun onSuccess(configureRetrun: CashConfigureRetrun) {
                view.onCashConfigLoaded(configureRetrun)
            }

            // The view receives the message first and the code second, the reverse of the
            // callback's order.
            override fun onEvent(code: String, error: String) {
                view.onError(error, code)
                ToastUtils.showToast(error)
            }
        })
    }
}

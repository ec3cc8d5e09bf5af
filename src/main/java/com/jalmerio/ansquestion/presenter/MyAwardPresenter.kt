/*
 * Loads paged prize lists for a MyAwardView, one kind filtered by type and one coin-award list.
 * The view interface gives default no-op bodies to both show methods, so a screen implements only
 * the one it uses.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.MyAwardCoinReturn
import com.jalmerio.ansquestion.model.data.MyAwardReturn

class MyAwardPresenter(private val view: MyAwardView) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    interface MyAwardView {

        // These defaults do nothing, while showError has no body and every implementer must
        // provide it.
        fun showAward(t: MyAwardReturn) {}
        fun showAwardCoin(t: MyAwardCoinReturn) {}
        fun showError(code: String, errorMsg: String)

    }

    fun loadMyAward(offset: Int, limit: Int, type: String) {

        // Paging arguments are sent as strings. For example, offset 20 and limit 10 become "20"
        // and "10".
        api.getUserPrizes(offset.toString(), limit.toString(), type, object : ResultCallback<MyAwardReturn>() {
            override fun onSuccess(myAwardReturn: MyAwardReturn) {
                view.showAward(myAwardReturn)
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.showError(code, errorMsg)
            }
        })
    }

    fun loadMyAwardCoin(offset: Int, limit: Int) {

        // Unlike loadMyAward, this request takes no type filter.
        api.getMyAward(offset.toString(), limit.toString(), object : ResultCallback<MyAwardCoinReturn>() {
            override fun onSuccess(myAwardReturn: MyAwardCoinReturn) {
                view.showAwardCoin(myAwardReturn)
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.showError(code, errorMsg)
            }
        })
    }

}

/*
 * Wraps two prize calls to the answer API. One loads the user's prizes for a type and year into
 * PrizeView. The other submits a name, phone and address for a prize and tells the view when the
 * submission succeeds.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.MyPrizeReturn

class MyPrizePresenter(private val view: PrizeView) {
    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun fetchMyPrize(type: Int, year: Int) {
        // Both numbers are sent to the API as decimal strings, so type 1 is sent as "1".
        api.getMyPrize(type.toString(), year.toString(), object : ResultCallback<MyPrizeReturn>() {
            override fun onSuccess(myPrize: MyPrizeReturn) {
                view.showMyPrize(myPrize)
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.showError(code, errorMsg)
            }
        })
    }

    //抽奖-地址接口
    fun submitPrizeInfo(name: String, iphone: String, address: String) {
        api.drawFace(name, iphone, address, object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
                view.onPrizeSubmitted()
            }

            // A failed submission only shows a toast, and PrizeView gets no callback, so the view
            // is never told of the failure.
            override fun onEvent(code: String, error: String) {
                ToastUtils.showToast(error)
            }

        })
    }

    interface PrizeView {
        fun onPrizeSubmitted()

        fun showMyPrize(myPrize: MyPrizeReturn)

        fun showError(code: String, error: String)
    }
}

/*
 * Loads a single question by numeric id through an AnswerApi proxy and reports it to an
 * AnswerInfoView. The return object goes to onAnswerInfoLoaded on success, and the code and
 * message go to onError otherwise.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.AnswerInfoReturn

class AnswerInfoPresenter(view: AnswerInfoView) {

    var view: AnswerInfoView = view
        private set

    interface AnswerInfoView {
        fun onAnswerInfoLoaded(info: AnswerInfoReturn)
        fun onError(code: String, error: String)
    }

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadAnswerInfo(id: Int) {
        // The API takes the id as text, so 42 is sent as "42".
        api.getQuestion(id.toString(), object : ResultCallback<AnswerInfoReturn>() {
            override fun onSuccess(t: AnswerInfoReturn) {
                view.onAnswerInfoLoaded(t)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }
}

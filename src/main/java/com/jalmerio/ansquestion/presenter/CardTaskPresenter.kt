/*
 * Fetches the card task list through the proxied answer API and passes the outcome to a
 * CardTaskView. A successful result goes to showCardTask, and any error reported through onEvent
 * goes to showError with its code and message.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.CardTaskReturn

class CardTaskPresenter(private val view: CardTaskView) {

    /**
     * Built once per presenter from the app-wide instance, and used by every request this class
     * makes.
     */
    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    /**
     * 加载卡片任务
     * */
    fun loadCardTask() {
        api.getCardList(object : ResultCallback<CardTaskReturn>() {

            override fun onSuccess(t: CardTaskReturn) {

                view.showCardTask(t)

            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    interface CardTaskView {
        fun showCardTask(cardTaskReturn: CardTaskReturn)
        fun showError(errorCode: String, errorMsg: String)
    }

}

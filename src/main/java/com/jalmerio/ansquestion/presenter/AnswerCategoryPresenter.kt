/*
 * Fetches the answer category index through an AnswerApi proxy created from the application
 * instance and passes the outcome to an AnswerCategoryView. A successful AnswerCategoryReturn goes
 * to onCategoriesLoaded, and any error code and message go to onError. The view is fixed at
 * construction and cannot be swapped.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.AnswerCategoryReturn

class AnswerCategoryPresenter(private val view: AnswerCategoryPresenter.AnswerCategoryView) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    interface AnswerCategoryView {
        fun onCategoriesLoaded(categories: AnswerCategoryReturn)
        fun onError(code: String, error: String)
    }

    fun loadAnswerCategories() {
        api.getCategoryIndex(object : ResultCallback<AnswerCategoryReturn>() {
            override fun onSuccess(answerCategoryReturn: AnswerCategoryReturn) {
                view.onCategoriesLoaded(answerCategoryReturn)
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.onError(code, errorMsg)
            }
        })
    }

}

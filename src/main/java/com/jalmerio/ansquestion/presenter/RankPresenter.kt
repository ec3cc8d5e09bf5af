/*
 * Requests ranking pages from the answer API and sends every result or error to a single RankView.
 * The two requests differ only in the endpoint they use and in whether a day offset is sent.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.RankRet

/**
 * Both loaders feed the same RankView.showRank. Errors raise a toast and reach the view's
 * showError.
 */
class RankPresenter(var view: RankView) {

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    /**
     * All four values go to getRank as given, and paging and type are strings, so any numeric
     * formatting is the caller's job.
     */
    fun loadRank(offset: String, limit: String, type: String, day_before: String) {
        api.getRank(offset, limit, type, day_before, object : ResultCallback<RankRet>() {
            override fun onSuccess(rankRet: RankRet) {
                view.showRank(rankRet)
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
                view.showError(errorMsg)
            }
        })
    }

    /**
     * Uses the challenge ranking endpoint, which takes no day_before value.
     */
    fun loadRankByType(offset: String, limit: String, type: String) {
        api.getChallengeRankList(offset, limit, type, object : ResultCallback<RankRet>() {
            override fun onSuccess(rankRet: RankRet) {
                view.showRank(rankRet)
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
                view.showError(errorMsg)
            }
        })
    }


    /**
     * Both loaders call the same showRank, so the view cannot tell which request a result came
     * from.
     */
    interface RankView {
        fun showRank(rankRet: RankRet)
        fun showError(errorMsg: String)
    }
}

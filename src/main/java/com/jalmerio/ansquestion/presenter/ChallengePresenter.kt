/*
 * Requests challenge questions for a given start value and forwards the result to a ChallengeView.
 * Two entry points call different API methods, getChallengeQuestion and getMaskQuestion. Both
 * share identical callback handling, so the view receives the same showChallenge and showError
 * calls whichever one ran.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn

class ChallengePresenter(view: ChallengeView) {

    /**
     * Readable from outside but assigned only through the constructor, so callbacks always report
     * to the view the presenter was built with.
     */
    var view: ChallengeView = view
        private set

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun startChallenge(start: String) {

        api.getChallengeQuestion(start, object : ResultCallback<ChallengeReturn>() {

            override fun onSuccess(t: ChallengeReturn) {

                view.showChallenge(t)

            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    /**
     * The start string is passed to getMaskQuestion unchanged. Since the outcome lands in the same
     * showChallenge as startChallenge, the view cannot tell the two sources apart.
     */
    fun startRankedChallenge(start: String) {
        api.getMaskQuestion(start, object : ResultCallback<ChallengeReturn>() {

            override fun onSuccess(t: ChallengeReturn) {

                view.showChallenge(t)

            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    interface ChallengeView {
        fun showChallenge(challengeReturn: ChallengeReturn)
        fun showError(errorCode: String, errorMsg: String)
    }

}

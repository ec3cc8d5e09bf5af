/*
 * Loads million-challenge data, places an order for a start time and draws a bonus, each through
 * its own API call, and reports to a MillionChallengeView. Every error from these calls goes to
 * showError with its code and message. The class is open so it can be subclassed.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn
import org.json.JSONObject

open class MillionChallengePresenter(view: MillionChallengeView) {

    var view: MillionChallengeView = view
        private set

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    /**
     * 加载百万挑战
     * */
    fun loadMillionChallenge() {
        api.getChallengeTimes(object : ResultCallback<MillionChallengeReturn>() {

            override fun onSuccess(t: MillionChallengeReturn) {

                view.showChallenge(t)

            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    fun loadChallengeByStartTime(starttime: String) {
        // The raw response string from makeOrder is passed to showStartTime without parsing.
        api.makeOrder(starttime, object : ResultCallback<String>() {

            override fun onSuccess(result: String) {

                view.showStartTime(result)

            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    fun loadDrawMoney() {
        api.drawBonus(object : ResultCallback<String>() {

            override fun onSuccess(result: String) {
                // The body is parsed as a JSON object, and only its draw_money field is read.
                val json = JSONObject(result)
                // optString returns the given default when the key is missing, so showDrawMoney
                // can receive an empty string.
                view.showDrawMoney(json.optString("draw_money", ""))
            }

            override fun onEvent(code: String, error: String) {
                view.showError(code, error)
            }

        })
    }

    interface MillionChallengeView {
        fun showChallenge(millionChallengeReturn: MillionChallengeReturn)

        fun showStartTime(startTime: String)

        fun showError(errorCode: String, errorMsg: String)

        fun showDrawMoney(drawMoney: String)
    }

}

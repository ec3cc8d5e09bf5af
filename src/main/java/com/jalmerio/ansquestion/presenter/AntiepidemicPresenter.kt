/*
 * Wraps three AnswerApi calls for a face-time feature and routes their results to one
 * AntiepidemicView. The face-times load yields a typed AntiepidemicReturn, the order call returns
 * its raw response string, and the bonus draw pulls one field out of a JSON response. Each call
 * reports failures the same way, through onError with the code and message.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn
import org.json.JSONObject

open class AntiepidemicPresenter(view: AntiepidemicView) {

    var view: AntiepidemicView = view
        private set

    interface AntiepidemicView {
        fun onAntiepidemicLoaded(data: AntiepidemicReturn)
        fun onResult(result: String)
        fun onError(code: String, error: String)
        fun onDrawMoney(drawMoney: String)
    }

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadAntiepidemic() {
        api.getFaceTimes(object : ResultCallback<AntiepidemicReturn>() {
            override fun onSuccess(t: AntiepidemicReturn) {
                view.onAntiepidemicLoaded(t)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun loadByStartTime(starttime: String) {
        // The start time is passed through untouched, and the reply string reaches onResult
        // without any parsing.
        api.makeFaceOrder(starttime, object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
               view.onResult(result)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun loadDrawMoney() {
        api.drawBonus(object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
                // JSONObject throws JSONException if the reply is not a JSON object. With
                // {"draw_money":"1.50"} the view gets "1.50", and a reply lacking the key gives an
                // empty string.
                val json = JSONObject(result)
                val drawMoney = json.optString("draw_money", "")
                view.onDrawMoney(drawMoney)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

}

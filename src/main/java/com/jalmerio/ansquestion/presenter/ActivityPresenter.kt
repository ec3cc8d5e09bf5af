/*
 * Loads two kinds of screen data, the challenge index and the activity ad list, through an
 * AnswerApi proxy and hands each result to an ActivityView. Every request passes an anonymous
 * ResultCallback whose onSuccess forwards the parsed return object as it is and whose onEvent
 * forwards the code and message to onError. The view is set at construction and can only be
 * replaced from inside the class.
 */
package com.jalmerio.ansquestion.presenter

import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.ActivityInfoReturn
import com.jalmerio.ansquestion.model.data.AnswerOnrushReturn

open class ActivityPresenter(view: ActivityPresenter.ActivityView) {

    var view: ActivityView = view
        private set

    /**
     * The proxy is built once per presenter from App.getInstance() and the ApiRequest and
     * AnswerApi classes, and both loads below go through it.
     */
    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    interface ActivityView {
        fun onActivityInfoLoaded(activityInfo: ActivityInfoReturn)
        fun onOnrushLoaded(onrush: AnswerOnrushReturn)
        fun onError(code: String, error: String)
    }

    fun loadOnrushAnswer() {
        api.getChallengeIndex(object : ResultCallback<AnswerOnrushReturn>() {
            override fun onSuccess(t: AnswerOnrushReturn) {
                view.onOnrushLoaded(t)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun loadActivityInfo() {
        // The fixed type code typeThree selects which ad list is requested, and the
        // ActivityInfoReturn is passed on unchanged.
        api.getActivityAdList(AppConstants.TypeCodes.typeThree, object : ResultCallback<ActivityInfoReturn>() {
            override fun onSuccess(activityInfo: ActivityInfoReturn) {
                view.onActivityInfoLoaded(activityInfo)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

}

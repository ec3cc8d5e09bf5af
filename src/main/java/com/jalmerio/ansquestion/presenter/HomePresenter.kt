/*
 * Drives a home screen by fetching ad rows and home info and by sending sign-in and coin or point
 * claims through an AnswerApi proxy, reporting each outcome to a HomeView. Successful loads pass
 * their data on. Sign-in and coin claims both end in onSignInDone, echoing back the type and View
 * the caller supplied. Ad-list, home-info and sign-in failures reach onError, whereas the two
 * claim calls only show a toast.
 */
package com.jalmerio.ansquestion.presenter

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.AdResultListInfo
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ret.AdListReturn
import com.jalmerio.ansquestion.model.data.ret.HomeInfoReturn
import org.json.JSONObject

class HomePresenter(view: HomeView) {

    var view: HomeView = view
        private set

    interface HomeView {
        fun onHomeInfoLoaded(info: HomeInfoReturn)
        fun onAdListLoaded(list: List<MultiItemEntity>, adShowWay: Int)
        fun onError(code: String, error: String)
        fun onTaskPointsDrawn(taskPoint: Taskdrawpoint)
        fun onSignInDone(type: Int, view: View)
    }

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadAdList() {
        // Passes "1" as the first argument. info must be non-null because of !!, and its list is
        // cast to a MutableList of MultiItemEntity before being handed over together with
        // adshowway.
        api.getAdList("1", object:ResultCallback<AdResultListInfo<AdListReturn>>() {
            override fun onSuccess(info: AdResultListInfo<AdListReturn>?) {
                val list = info!!.list
                view.onAdListLoaded(list as MutableList<MultiItemEntity>, info.adshowway)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun loadHomeInfo() {
        api.getHomeInfo(object: ResultCallback<HomeInfoReturn>() {
            override fun onSuccess(homeInfo: HomeInfoReturn?) {
                // A null home info is dropped, so neither onHomeInfoLoaded nor onError fires for
                // it.
                if (homeInfo != null) {
                    view.onHomeInfoLoaded(homeInfo)
                }
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun doSignIn(points: String, type: Int, viewMode: View) {
        api.signIn(points, object : ResultCallback<String>() {
            override fun onSuccess(result: String?) {
                if (result != null) {
                    // The reply must be JSON object text or JSONObject throws. Only the caller's
                    // type and View reach the view, not the parsed SignInfo.
                    val json = JSONObject(result)
                    val info = Gson().fromJson(json.toString(), SignInfo::class.java)
                    view.onSignInDone(type, viewMode)
                }
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.onError(code, errorMsg)
            }
        })
    }

    fun drawTaskPoints(points: String) {
        api.drawBoxPoint(points, object: ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(t: Taskdrawpoint) {
                view.onTaskPointsDrawn(t)
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    fun drawCoinPoints(coin: String, type: Int, viewMode: View) {
        // The coin amount is sent as text, and the returned Taskdrawpoint is not forwarded.
        // Success is reported the same way as a sign-in, with the caller's type and View.
        api.receiveIndexCoin(coin, object: ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(t: Taskdrawpoint) {
                view.onSignInDone(type, viewMode)
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }
}

/*
 * Builds the sectioned task list for a reward screen and carries out sign-in and point-collection
 * requests, all reported to a TaskRewardCallback. loadBoonList turns a BoonReturn into a flat list
 * of MultiItemEntity rows in fixed order: a title banner, a newcomer section, a daily section and,
 * when BoxAdapter holds a cached view, an ad row. Each row gets one of the BoxAdapter item type
 * constants. Task URLs are rewritten in place with query parameters before the rows are handed
 * over.
 */
package com.jalmerio.ansquestion.presenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.data.ItemGroup
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ret.BoonReturn
import com.jalmerio.ansquestion.view.activity.TaskRewardCallback
import com.jalmerio.ansquestion.view.adapter.BoxAdapter
import org.json.JSONObject

class BoonPresenter(view: TaskRewardCallback) {

    var view: TaskRewardCallback = view
        private set

    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    fun loadBoonList() {
        api.makeMoney(object : ResultCallback<BoonReturn>() {
            override fun onSuccess(t: BoonReturn) {
                // The banner is always added first, so even with both task sections skipped the
                // list holds at least this title row.
                val list = ArrayList<MultiItemEntity>()

                val banner = BannerItem()
                banner.itemType = BoxAdapter.titleItemType
                list.add(banner)

                //新手任务只列出未完成的
                val newerSection: ItemGroup
                // Requires taskInfo and newerTaskList to be non-null, since !! throws otherwise.
                // The section is added only when StringUtils.isNotEmpty accepts the list.
                if (StringUtils.isNotEmpty(t.taskInfo!!.newerTaskList!!)) {
                    newerSection = ItemGroup()
                    newerSection.itemType = BoxAdapter.titleImgItemType
                    val uncomList: MutableList<MultiItemEntity> = ArrayList()
                    val comList: MutableList<MultiItemEntity> = ArrayList()
                    t.taskInfo!!.newerTaskList!!.let {
                        for (mult in it) {
                            // Only tasks with is_complete equal to 0 become children, so a
                            // newcomer section whose tasks are all complete is still added, but
                            // with no children.
                            if (mult.is_complete == 0) {
                                if (mult.url.contains("newwelfare")) {
                                    // The URL is changed on the task object itself. A task with
                                    // task_id 5, points 20 and a url containing newwelfare ends up
                                    // with ?type=5&task_id=5&points=20 appended.
                                    mult.url += "?type=" + mult.task_id + "&task_id=" + mult.task_id + "&points=" + mult.points
                                }
                                uncomList.add(mult)
                            }
                        }
                    }
                    uncomList.addAll(comList)
                    newerSection.children = uncomList
                    list.add(newerSection)
                }

                val dailySection: ItemGroup
                if (StringUtils.isNotEmpty(t.taskInfo!!.dailyTaskList!!)) {
                    dailySection = ItemGroup()
                    val dailyTasks = ArrayList<MultiItemEntity>()
                    t.taskInfo!!.dailyTaskList!! .let {
                        for (mult in it) {
                            // Unlike the newcomer loop, every daily task is kept whatever its
                            // completion state, and every URL gets the type, task_id and points
                            // query appended.
                            mult.url += "?type=" + mult.task_id + "&task_id=" + mult.task_id + "&points=" + mult.points
                            dailyTasks.add(mult)
                        }
                    }
                    dailySection.itemType = BoxAdapter.dailyTitleImgItemType
                    dailySection.children = dailyTasks
                    list.add(dailySection)
                }
                // The ad row is added whenever the cache has any entry, and its view is whatever
                // is stored under adItemType.
                if (BoxAdapter.viewCache.size() > 0) {
                    val adBar = BannerItem()
                    adBar.itemType = BoxAdapter.adItemType
                    adBar.view = BoxAdapter.viewCache[BoxAdapter.adItemType]
                    list.add(adBar)
                }
                view.onListLoaded(list, t, 0)
            }

            override fun onEvent(code: String, error: String) {
                view.onError(code, error)
            }
        })
    }

    fun loadSignInfo(points: String) {
        api.signIn(points, object : ResultCallback<String>() {
            // A null reply is ignored and the view hears nothing. Otherwise the text is parsed by
            // Gson into SignInfo, and JSONObject throws on text that is not a JSON object.
            override fun onSuccess(result: String?) {
                if (result != null) {
                    val json = JSONObject(result)
                    val info = Gson().fromJson(json.toString(), SignInfo::class.java)
                    view.onSignInfo(info)
                }
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.onError(code, errorMsg)
            }
        })
    }

    fun drawTaskPoints(points: String) {
        api.drawBoxPoint(points, object : ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(t: Taskdrawpoint) {
                view.onTaskDrawPoint(t)
            }

            override fun onEvent(code: String, errorMsg: String) {
                // Failures here only show a toast, and view.onError is not called, unlike in
                // drawSonTask.
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    fun drawSonTask(task_sonid: String, points: String) {
        api.drawVideoPoints(task_sonid, points, object : ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(t: Taskdrawpoint) {
                view.onTaskDrawPointCollected(t)
            }

            override fun onEvent(code: String, errorMsg: String) {
                view.onError(code, errorMsg)
            }
        })
    }


}

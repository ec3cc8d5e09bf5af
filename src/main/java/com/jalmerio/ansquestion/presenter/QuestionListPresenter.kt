/*
 * Loads the help question list and adds two extra rows before handing it to a CommonListView: a
 * top-type item after the questions and a bottom-type item at the end.
 */
package com.jalmerio.ansquestion.presenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obdeno.base.list.view.common.CommonListView
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.QuesData
import com.jalmerio.ansquestion.model.data.ResultListInfo
import com.jalmerio.ansquestion.view.adapter.QuestionsListAdapter

class QuestionListPresenter(var listView: CommonListView) {
    fun loadQuestions() {
        // If the service locator returns null, the block is skipped and the view gets neither data
        // nor an error.
        AppServiceLocator.getService()?.apply {
            getHelpList(object : ResultCallback<ResultListInfo<QuesData>>() {
                override fun onSuccess(t: ResultListInfo<QuesData>) {
                    val topItem = QuesData()
                    topItem._itemType = QuestionsListAdapter.topItemType
                    // Both branches put the top item right after any questions: three questions
                    // give q1, q2, q3, top, bottom, and an empty list gives top, bottom.
                    if (StringUtils.isEmpty(t.list)) {
                        t.list.add(0, topItem)
                    } else {
                        t.list.add(topItem)
                    }
                    val childTopItem = QuesData()
                    childTopItem._itemType = QuestionsListAdapter.bottomItemType
                    t.list.add(childTopItem)
                    listView?.setData(t.list as MutableList<MultiItemEntity>, 1)
                }

                override fun onEvent(code: String, errorMsg: String) {
                    listView?.showError(code, errorMsg)
                }
            })
        }
    }
}

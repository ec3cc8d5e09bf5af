/*
 * Declares the results an implementer receives: a loaded page of multi-type list items with its
 * BoonReturn and page number, sign-in info, a draw point and its collection, and errors given as
 * code and message.
 */
package com.jalmerio.ansquestion.view.activity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ret.BoonReturn

interface TaskRewardCallback {

    fun onListLoaded(list: List<MultiItemEntity>, boon: BoonReturn, pageNum: Int)

    fun onSignInfo(info: SignInfo)

    fun onTaskDrawPoint(point: Taskdrawpoint)

    fun onTaskDrawPointCollected(point: Taskdrawpoint)

    fun onError(code: String, msg: String)
}

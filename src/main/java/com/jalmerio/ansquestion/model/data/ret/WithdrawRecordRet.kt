/*
 * One withdrawal record row with a title, amount text, time and status, typed for the withdraw
 * detail list.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.WithdrawDetailListAdapter

class WithdrawRecordRet : APIReturn(), MultiItemEntity {
    /**
     * Set once per instance from getRecordItemType().
     */
    override val itemType = WithdrawDetailListAdapter.getRecordItemType()

    var title = ""
    var money = ""
    var createtime = ""
    var status_name = ""
    var status = 0
}

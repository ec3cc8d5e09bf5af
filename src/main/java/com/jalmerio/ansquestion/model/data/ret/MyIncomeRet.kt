/*
 * Income summary: totals plus a nullable list of rows fed to a multi-type list adapter.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.MyIncomeAdapter

class MyIncomeRet : APIReturn() {
    var total = 0
    var total_money = ""
    var total_score = ""
    var list: List<CashIncomeItem>? = null
    var money : Float = 0f

    inner class CashIncomeItem : APIReturn(), MultiItemEntity {
        /**
         * Computed on each read from MyIncomeAdapter.itemType, so every row reports that one type.
         */
        override val itemType: Int
            get() = MyIncomeAdapter.itemType

        var title = ""
        var money = ""
        var createtime = ""
    }
}

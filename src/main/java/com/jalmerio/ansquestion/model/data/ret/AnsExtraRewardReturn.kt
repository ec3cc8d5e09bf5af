/*
 * Holds an answer count and a list of rule rows that can feed a multi-type list.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn

class AnsExtraRewardReturn : APIReturn() {
    var answer_num: Int = 0
    var rules: MutableList<RulesInfo> = mutableListOf()

    class RulesInfo : APIReturn(), MultiItemEntity {
        var type: Int = 0
        // Mutable backing for the read-only itemType, defaulting to 89.
        var _itemType: Int = 89
        override val itemType: Int
            get() = _itemType
        var num: String = "0"
    }
}

/*
 * Mutable row model for a multi-type list adapter, where itemType selects the row layout and
 * isChecked holds the row's selection state.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity

class CashOptionItem : MultiItemEntity {
    override var itemType: Int = 0
    var title: String = ""
    var subtitle: String = ""
    var count: Int = 0
    var rank: Int = 0
    var detail: String = ""
    var isChecked = false
}

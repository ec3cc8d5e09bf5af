/*
 * Adapter row with a name and content; itemType is fixed at 0, and remark is private and only ever
 * empty.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity

class TypedItem : MultiItemEntity {
    override val itemType: Int = 0
    var name: String = ""
    var content: String = ""
    private val remark: String = ""

}

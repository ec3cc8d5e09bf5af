/*
 * Adapter row that can hold nested child rows; children stays null until a list is assigned.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemGroup : MultiItemEntity {
    override var itemType: Int = 0
    var children: MutableList<MultiItemEntity>? = null

}

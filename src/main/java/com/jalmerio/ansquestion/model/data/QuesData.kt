/*
 * Models a question with a list of child entries for an expandable list. QuesChildData extends it
 * but fixes itemType to the child type, while a parent reports _itemType, which starts as the
 * title type.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.QuestionsListAdapter

open class QuesData : APIReturn(), MultiItemEntity {

    var id: String = ""

    var status: String = ""

    var answer :String = ""

    var title: String = ""

    var question: String = ""

    var list = ArrayList<QuesChildData>()

    var IsExpend = false

    class QuesChildData : QuesData() {

        override val itemType: Int
            get() = QuestionsListAdapter.childItemType
    }

    var _itemType = QuestionsListAdapter.titleItemType

    override val itemType: Int
        get() = _itemType
}

/*
 * Holds title, image and link strings for one list row.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.AnswerAdapter

class AdListReturn : APIReturn(), MultiItemEntity {
    var title: String=""
    var image: String = ""
    var link: String = ""
    /**
     * Defaults to AnswerAdapter.typeOne so a multi-type adapter picks that row layout.
     */
    override var itemType: Int = AnswerAdapter.typeOne
}

package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A list row that is not data: a title, an empty placeholder or an ad view (view). */
class BannerItem : MultiItemEntity {
    override var itemType: Int = 0
    var view: Any? = null
}

/*
 * Holds the answer category response: three limit switches, a card count, an optional category
 * list and a separate top entry, each a MultiItemEntity.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.AnswerCategoryAdapter

class AnswerCategoryReturn : APIReturn() {

    var is_day_limit: Int = 0// 是否每日查题上限  0没有上限 1有上限

    var card_limit: Int = 0// 复活卡查题限制：0关闭 1开启

    var save_limit_ticket: Int = 0// 限时领取中心：每日定时领取奖券次数：0开启 1关闭

    var cardCount: Int = 0
    var list: List<CategoryInfo>? = null
    var top: CategoryInfo? = null

    class CategoryInfo : APIReturn(), MultiItemEntity {
        var id: Int = 0
        var title: String = ""
        var cover: String = ""

        /**
         * Computed on each read, so every CategoryInfo reports the same type,
         * AnswerCategoryAdapter.typeItem.
         */
        override val itemType: Int
            get() = AnswerCategoryAdapter.typeItem
    }
}

/*
 * Carries a prize list and a user list with limit, point and text values. Both row types are inner
 * classes, so each instance is tied to an enclosing LuckInfo. Both report itemType 0, so a
 * multi-item adapter shows every row with one layout.
 */
package com.jalmerio.ansquestion.model.data

import android.graphics.Bitmap
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn

/**
 * 描述：幸运榜单
 */

class LuckInfo : APIReturn() {

    var Limit: Int = 0
    var Point: String = "100"
    var UserPoint: String = ""
    var Text: String = ""
    var List: List<PrizeItem> = arrayListOf()
    var User: List<UserItem> = arrayListOf()


    inner class UserItem : MultiItemEntity {

        override val itemType: Int
            get() = 0

        var title: String = ""
            private set
        var subtitle: String = ""
            private set
        var avatar: String = ""
            private set

    }

    inner class PrizeItem : MultiItemEntity {
        override val itemType: Int = 0

        var code: Int = 0
            private set
        var title: String = ""
            private set
        var subtitle: String = ""
            private set
        var icon: Bitmap? = null
    }
}

package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.RankListAdapter

class RankRet : APIReturn() {
    var total = 0
    var list: MutableList<RankCoinInfo>? = null

    class RankCoinInfo : APIReturn(), MultiItemEntity {
        /**
         * Starts as the coin row type. Assigning it switches a single row to another layout the
         * adapter knows. Nested, not inner, so Gson builds it through the no-arg constructor and
         * this default applies.
         */
        override var itemType = RankListAdapter.getCoinItemType()

        var type = 0
        var uid = ""
        var rank_id = ""
        var avatar = ""
        var nick_name = ""
        var coin = ""
        var get_value = ""
        var praise = ""
    }

    inner class MineInfo : APIReturn() {
        /**
         * Integers here, while the matching fields in RankCoinInfo are strings.
         */
        var rank_id = 0
        var get_value = 0
    }
}

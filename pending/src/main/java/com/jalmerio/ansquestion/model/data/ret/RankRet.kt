package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.RankListAdapter

class RankRet : APIReturn() {
    var total = 0
    var list: List<RankCoinInfo>? = null

    inner class RankCoinInfo : APIReturn(), MultiItemEntity {
        /**
         * Starts as the coin row type. setItemType can switch a single row to another layout the
         * adapter knows.
         */
        private var itemType = RankListAdapter.getCoinItemType()

        override fun getItemType(): Int {
            return itemType
        }

        fun setItemType(itemType: Int) {
            this.itemType = itemType
        }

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

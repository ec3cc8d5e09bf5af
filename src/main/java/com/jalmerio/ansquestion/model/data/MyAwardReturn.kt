/*
 * Holds award totals and a nullable list of per-entry records for the award screen. Every
 * AwardItem reports the award row type from the activity's adapter, so all rows share one layout.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.activity.MyAwardAnsActivity

class MyAwardReturn : APIReturn() {

    /*总共奖励数*/
    var total_coin: Int = 0

    /*今日奖励数*/
    var max_coin: Int = 0

    /*参与赛事*/
    var total_match: Int = 0

    /*答对题量*/
    var total_answer: Int = 0

    var total :Int = 0

    var list :List<AwardItem>? = null

    class AwardItem : APIReturn(), MultiItemEntity {
        var date: Int = 0

        var rank: Int = 0

        var total_coin: Int = 0

        var coin: Int = 0

        var status :Int = 0

        /**
         * Default text shown when the field is left unset, whatever the status value is.
         */
        var status_text :String = "已领取"

        override val itemType: Int
            get() = MyAwardAnsActivity.MyAwardAdapter.awardItemType
    }
}

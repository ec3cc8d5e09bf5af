/*
 * Holds a challenge screen's pool text, rule text, play address, button states and a list of time
 * slots. GameBtnInfo carries the next start time and a remaining-seconds count. Each Timelist slot
 * gives its start and end both as numbers and as display strings.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.MillionChallengeAdapter

class MillionChallengeReturn :APIReturn(){

    /*奖池*/
    var bonus :String = ""

    /*福利说明*/
    var rule_content :String = ""

    var rebirth_card :String = ""

    /*直播地址*/
    var play_url :String = ""

    var prize_btn_status :Int = 0

    var game_btn_info: GameBtnInfo? = null

    /**
     * Null by default, so readers must handle a missing list rather than an empty one.
     */
    var timelist : List<Timelist>? = null


    class GameBtnInfo : APIReturn() {
        var next_starttime : Long = 0
        var juli_next_startsec :Long = 0
        var game_btn_status :Int = 0
    }

    class Timelist : APIReturn(),MultiItemEntity {
        var starttime :Long = 0
        var endtime :Long = 0
        /*时间*/
        var start :String = ""
        var end :String = ""
        var status:Int = 0

        var num :String = ""

        /**
         * Read from the adapter's companion itemType, so all Timelist items report the one row
         * type the adapter registers.
         */
        override val itemType: Int
            get() = MillionChallengeAdapter.itemType
    }
}

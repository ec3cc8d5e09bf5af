/*
 * Home screen data built from nested sections: red task, sign-in, answer card, red packets, coins
 * and box, plus cash lines and score. Section objects start null and lists start empty, so a
 * reader checks each section before use. Many counts and ids arrive as strings.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.model.data.SignInfo

class HomeInfoReturn : APIReturn() {
    /**
     * Wraps an answer-card result as a res flag, a msg text and an optional AnswerCardReturn
     * payload.
     */
    class CardTimeInfo : APIReturn(){
        var res = false
        var msg = ""
        var data : AnswerCardReturn? = null
    }
    class DatiInfo : APIReturn(){
        var cardTime: CardTimeInfo? = null
        var cardCount = "0"
    }
    class RedInfo : APIReturn(){
        var is_complete = 0
        var button_name = ""
        var completed_count = ""
        var content = ""
        var img = ""
        var limit = ""
        var points = ""
        var show = ""
        var task_id = ""
        var title = ""
        var type = "0"
        var url = ""
    }
    class RedPacketInfo : APIReturn(){
        var title = ""
        var link  = ""
        var img = ""
        var taskid = ""
    }
    class CoinInfo : APIReturn(){
        var id = ""
        var coin = ""
    }

    class BoxInfo : APIReturn(){
        /**
         * Long, unlike the other box timings, which are Int.
         */
        var box_interval_opentime = 0L
        var boxendtimetxt : BoonReturn.Boxendtimetxt? = null
        var boxpoints = ""
        var box_endtime = 0
        var task_id = 0
        var box_to_endtime = 0
        var is_draw = 0
    }
    var redInfo: RedInfo? = null
    var signInfo: SignInfo? = null
    var datiInfo: DatiInfo? = null
    var cashInfo = ArrayList<String>()
    var score = ""
    var redPacket = ArrayList<RedPacketInfo>()
    var coinInfo = ArrayList<CoinInfo>()
    var boxInfo: BoxInfo? = null
}

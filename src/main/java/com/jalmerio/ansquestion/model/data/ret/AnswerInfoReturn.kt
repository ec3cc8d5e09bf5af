/*
 * Holds one reply's content, image, answer strings, right_answer and request_key, plus integer
 * counters that default to zero.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.jalmerio.ansquestion.base.model.data.APIReturn

class AnswerInfoReturn : APIReturn() {
    var content: String = ""
    var add_num: Int = 0
    var limit_time: Int = 0
    var right_answer: String = ""
    /**
     * Each instance gets its own ArrayList, empty until filled.
     */
    var answer: ArrayList<String> = arrayListOf()
    var request_key: String = ""
    var ticket_num: Int = 0
    var red_packet: Int = 0
    var gold: Int = 0
    var draw: Int = 0
    var present_num: Int = 0
    var image: String = ""
    var total: Int = 0
}

/*
 * Holds ticket and limit values from one reply; ticket_num is a string, the rest numbers, all zero
 * by default.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.jalmerio.ansquestion.base.model.data.APIReturn

class AnswerCardReturn : APIReturn() {
    var ticket_num: String = "0"
    var add_num: Int = 0
    var time_limit: Long = 0
    var save_limit_ticket: Long = 0
    var get_time: Long = 0
    var is_day_limit: Int = 0
}

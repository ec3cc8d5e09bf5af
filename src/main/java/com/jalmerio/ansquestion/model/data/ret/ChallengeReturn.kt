/*
 * Challenge round data: counters for questions, changes and revivals, a request_key string, and
 * the question list, each with a time limit, options and right answer.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.jalmerio.ansquestion.base.model.data.APIReturn

class ChallengeReturn : APIReturn(){
    class CQInfo : APIReturn(){
        var id = 0
        var time_limit = 0
        var true_answer = false
        var content = ""
        var right_answer = ""
        var answer = ArrayList<String>()
    }

    var question_num = 0
    var changes_num = 0
    var rebirth_num = 0
    var rebirth_card = 0
    var relive_num = 0
    var request_key = ""
    var challenge_questions = ArrayList<CQInfo>()

}

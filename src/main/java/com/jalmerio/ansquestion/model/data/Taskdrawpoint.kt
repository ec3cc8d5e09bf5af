/*
 * API result that carries a task id, two separate point fields, a user score string, a title and
 * an optional nested BoxInfo.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.model.data.ret.HomeInfoReturn

class Taskdrawpoint : APIReturn() {
    var task_id: Int = 0
    var points: Int = 0
    var user_score: String = ""
    var point: Int = 0
    var boxInfo: HomeInfoReturn.BoxInfo? = null
    var title: String = ""
}

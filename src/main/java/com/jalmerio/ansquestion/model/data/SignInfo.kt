/*
 * API result that also serves as an adapter row for one check-in day, holding its points, video
 * need, signed state, task id and user score.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn

class SignInfo : APIReturn(), MultiItemEntity {
    var signPoint: String = "" //签到对应积分
    var videoPoint: String = ""
    var sign_in_day: Int = 0 //签到第几天
    var date: String = ""
    var point: String = "" //签到对应积分
    var daytxt: String = ""
    var is_video: Int = 0 //签到是否需要看视频
    var is_sign: Int = 0 //今天是否已签到
    var task_id: String = ""
    var user_score: String = ""
    /**
     * This getter has no backing field, so every SignInfo row reports type 1 and uses the same
     * layout.
     */
    override val itemType: Int
        get() = 1
}

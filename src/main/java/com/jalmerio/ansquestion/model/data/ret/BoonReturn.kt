/*
 * Groups four optional sections of one reply (sign-in, box, task and user), each null until set,
 * with nested classes giving their fields. Task entries implement MultiItemEntity so the newer and
 * daily lists can feed a multi-type list adapter, while the other nested types only hold values.
 * Every nested type also extends APIReturn.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.model.data.SignInfo

class BoonReturn : APIReturn() {
    var signInfo: UserSignInfo? = null
    var boxInfo: BoxInfo? = null
    var taskInfo: TaskInfo? = null
    var userInfo: UserInfo? = null

    class BoxInfo : APIReturn() {
        var box_endtime: Int = 0
        var is_draw: Int = 0
        var task_id: Int = 0
        var boxpoints: String = ""
        var box_interval_opentime: String = ""
        var box_to_endtime: Int = 0
        var boxendtimetxt: Boxendtimetxt? = null
    }

    class Boxendtimetxt : APIReturn() {
        var day: Int = 0
        var hour: Int = 0
        var minute: Int = 0
        var second: Int = 0
    }

    /**
     * Unlike the other nested types this one is inner, so each instance keeps a reference to its
     * enclosing BoonReturn and needs one to be constructed.
     */
    inner class UserSignInfo : APIReturn() {
        var sign_in_day: Int = 0
        var tomorrowPoint: Int = 0
        var task_id: Int = 0
        var today_is_sign: Int = 0
        var today_is_video: Int = 0
        var sign_list: List<SignInfo>? = mutableListOf()
    }

    class TaskInfo : APIReturn() {
        /**
         * Both lists are nullable yet start empty, so null appears only if assigned.
         */
        var newerTaskList: List<TaskInfoMult>? = mutableListOf()
        var dailyTaskList: List<TaskInfoMult>? = mutableListOf()
    }

    class UserInfo : APIReturn() {
        var sign_in_day: Int = 0
        var nickname: String = ""
        var score: String = ""
        var sign_in_time: Int = 0
        var box_in_time: String = ""
    }

    class TaskInfoMult : APIReturn(), MultiItemEntity {
        override var itemType: Int
            get() = ItemType
            set(value) {
                ItemType = value
            }
        /**
         * Private backing for itemType, starting at 0; the itemType setter writes it, so each
         * entry's row type can be changed.
         */
        private var ItemType = 0
        var task_id: Int = 0
        var title: String = ""
        var points: String = ""
        var content: String = ""
        var button_name: String = ""
        var type: String = ""
        var url: String = ""
        var img: String = ""
        var finish: Int = 0
        var cover: String = ""
        var is_complete: Int = 0
        var completed_count: Int = 0
        var limit: Int = 0
        var down: Int = 0
        var show: String = ""
    }
}

/*
 * Models a task reply holding a task id, a status and point entries; each PointsArr has a writable
 * itemType, defaulting to 0, that a multi-item adapter reads to choose that entry's row layout.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn

class FirstAlertReturn:APIReturn(){

    var redinfo: Redinfo? = null

    var newerinfo: NewerInfo? = null
        private set


    class Redinfo: APIReturn() {
        var task_id:Int =0
        var status:Int =0
        var pointsArr:List<PointsArr>? = ArrayList()
    }

    class NewerInfo {
    }

    class PointsArr: APIReturn(),MultiItemEntity {
        var task_sonid :Int = 0
        var points: String = ""
        var isLock:Int = 0
        var isAlreadyDraw:Int = 0
        override var itemType: Int = 0
    }
}

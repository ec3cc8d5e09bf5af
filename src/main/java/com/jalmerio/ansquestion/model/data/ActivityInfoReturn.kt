/*
 * Holds one activity response on APIReturn: ad id, title, image, link and two interval values.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

class ActivityInfoReturn : APIReturn() {

    var alert_interval = 0

    var interval_time = 0L
    var ad_id: String = ""
    var title: String = ""
    var image: String = ""
    var link: String = ""

}

/*
 * API result that holds an avatar string and a nullable TaskInfo, which is null by default.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

class UploadAvatarReturn : APIReturn() {
    var avatar = ""
    var task: TaskInfo?=null
}

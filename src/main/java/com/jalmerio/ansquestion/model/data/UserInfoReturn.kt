/*
 * API result with the user's token, identity, contact and balance fields, all stored as strings;
 * total_score and money start as numeric text, while the others start empty.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

class UserInfoReturn :APIReturn() {
    var token: String = ""
    var id: String = ""
    var nickname: String = ""
    var avatar: String = ""
    var mobile: String = ""
    var score: String = ""
    var total_score: String = "0"
    var wx_unionid: String = ""
    var money: String = "0.0"
}

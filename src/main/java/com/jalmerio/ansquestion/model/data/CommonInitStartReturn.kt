/*
 * Holds startup data: UserInfo has a typed model, while IsLogin, Server, Update, ContactInfo,
 * ShareInfo and screen_adv stay raw Gson trees.
 */
package com.jalmerio.ansquestion.model.data

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalmerio.ansquestion.base.model.data.APIReturn

/**
 *  获取各个公共文本数据，分享信息，用户信息等
 */
class CommonInitStartReturn : APIReturn() {

    var UserInfo: UserInfoReturn? = null
    var IsLogin: JsonObject? = null
    var PlayUrl: String? = null
    var deviceid: String? = null
    var Splash: String = "1"// "0"不展示开屏 "1"展示开屏
    var CashAndroidAD: String = "1"//  首页广告 0展示 1不展示
    /**
     * A String, like Splash and CashAndroidAD, so these switches are compared as text such as "0"
     * or "1".
     */
    var UserInviteTicket: String = "0"//邀请好友送奖券

    var Server: JsonObject? = null
    var Update: JsonObject? = null// 升级信息

    var ContactInfo: JsonObject? = null
    var screen_adv: JsonArray? = null
    var ShareInfo: JsonObject? = null
}

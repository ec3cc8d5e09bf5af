/*
 * Keeps four nullable values for a mini-program share and implements JsonInterface. toString
 * prints each as a quoted pair and shows the word null for any that is unset.
 */
package com.jalmerio.ansquestion.model.data

import com.obdeno.common.util.JsonInterface

/**
 * 描述：小程序参数
 */

class MiniAppShare: JsonInterface {

    var webUrl: String? = null
    var appId: String? = null
    var pageUrl: String? = null
    var imgUrl: String? = null

    override fun toString(): String {
        return "MiniAppShare{" +
                "WebUrl='" + webUrl + '\'' +
                ", AppId='" + appId + '\'' +
                ", PageUrl='" + pageUrl + '\'' +
                ", ImgUrl='" + imgUrl + '\'' +
                '}'
    }
}

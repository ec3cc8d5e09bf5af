/*
 * Holds one entry's cover, title, prices, ids, activity, prize and expiry as mutable properties.
 * Strings default to empty and numbers to zero, and the class is Serializable.
 */
package com.obdeno.common.widget.marquee

import com.obdeno.common.util.JsonInterface
import com.obdeno.common.util.NoProguard
import java.io.Serializable

class MarQueeBean : JsonInterface, NoProguard, Serializable {
    var Cover: String = ""/* 封面*/
    var Title: String = ""/* 标题*/
    var Price: String = ""/*现价*/
    var OriginalPrice: String = ""/*原价*/
    var Id: Int = 0/* 条目id*/
    var ActivityName: String = ""
    var ActivityPrice: String = ""
    var Prize: String = ""
    var AlbumId: Int = 0  /*专辑id*/
    var ExpireTime: Long = 0/*过期时间*/
}

/*
 * API result that carries share text, a link and an image; the first four fields default to null,
 * while meidaUrl defaults to an empty string.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

class ShareInfo : APIReturn() {
    var title: String? = null //分享文案标题
    var description: String? = null //分享文案描述
    var url: String? = null//分享地址
    var cover: String? = null//分享图片地址
    var meidaUrl:String = ""
}

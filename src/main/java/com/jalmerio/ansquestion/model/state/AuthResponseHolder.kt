/*
 * Holds a WeChat SDK authorization response, null until something assigns it.
 */
package com.jalmerio.ansquestion.model.state

import com.tencent.mm.opensdk.modelmsg.SendAuth

class AuthResponseHolder {

    public var authResp: SendAuth.Resp? = null

}

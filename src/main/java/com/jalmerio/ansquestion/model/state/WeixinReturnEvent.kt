/*
 * Mutable holder for an error code that starts at zero, plus optional string extras.
 */
package com.jalmerio.ansquestion.model.state

class WeixinReturnEvent {

    var errCode: Int = 0
    var extras: Map<String, String>? = null

}

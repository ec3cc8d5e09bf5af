/*
 * Both members have empty default bodies, so implementers override only what they use.
 */
package com.jalmerio.ansquestion.view.callback

interface ValueListener {
    fun onValueChanged(value: Any) {}

    fun notifyValue(anyObject: Any) {
    }
}

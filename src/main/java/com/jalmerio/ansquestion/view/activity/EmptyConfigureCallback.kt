/*
 * Ignores both the success result and any error of a string ResultCallback.
 */
package com.jalmerio.ansquestion.view.activity

import com.obdeno.common.proxy.ResultCallback

internal class EmptyConfigureCallback : ResultCallback<String>() {
    override fun onSuccess(result: String) {

    }

    override fun onEvent(code: String, error: String) {

    }
}

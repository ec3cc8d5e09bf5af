/*
 * Receives the play-count request result from AdLoader.fetchAdConfig and ignores both outcomes.
 */
package com.jalmerio.ansquestion.view.ads

import com.obdeno.common.proxy.ResultCallback

internal class AdRequestCallback() : ResultCallback<String>() {
    override fun onEvent(code: String, errorMsg: String) {}

    override fun onSuccess(result: String?) {}
}

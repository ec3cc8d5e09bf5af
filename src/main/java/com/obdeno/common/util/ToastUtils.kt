/*
 * Exposes itself through instance and get() for Java callers, and passes non-empty text or a
 * resource id on to com.b.a.j.a.
 */
package com.obdeno.common.util

import android.text.TextUtils

object ToastUtils {

    @JvmField
    val instance = this

    @JvmStatic
    fun get() = this

    fun showToast(txt: String) {
        if (TextUtils.isEmpty(txt)) {
            return
        }
        com.b.a.j.a(txt)
    }

    fun showToast(resId: Int) {
        com.b.a.j.a(resId)
    }
}

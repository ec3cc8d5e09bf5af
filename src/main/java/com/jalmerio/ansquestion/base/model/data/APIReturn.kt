/*
 * Base for API response models whose toString serializes the instance's fields to JSON with a new
 * Gson each call.
 */
package com.jalmerio.ansquestion.base.model.data

import com.google.gson.Gson
import com.obdeno.common.util.JsonInterface
import com.obdeno.common.util.NoProguard
import java.io.Serializable

open class APIReturn : JsonInterface, NoProguard, Serializable {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}

/*
 * A plain mutable holder pairing a numeric id with its text content, defaulting to -1 and an empty
 * string.
 */
package com.obdeno.common.cache

class ContentItem(
    var id: Long = -1,
    var content: String = ""
)

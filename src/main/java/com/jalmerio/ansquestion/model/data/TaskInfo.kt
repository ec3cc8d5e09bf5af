/*
 * Serializable task name and points, read-only from Kotlin once the object is constructed.
 */
package com.jalmerio.ansquestion.model.data

import java.io.Serializable

class TaskInfo : Serializable {
    val name: String = ""
    val points: Int = 0
}

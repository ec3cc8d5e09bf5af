/*
 * Declares a single callback for signalling that some work has ended.
 */
package com.jalmerio.ansquestion.view.callback

interface FinishListener {
    fun onFinish()
}

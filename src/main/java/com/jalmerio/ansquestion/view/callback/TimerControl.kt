/*
 * Declares start and stop hooks for objects that run a timer.
 */
package com.jalmerio.ansquestion.view.callback

interface TimerControl {
    fun start()
    fun stop()
}

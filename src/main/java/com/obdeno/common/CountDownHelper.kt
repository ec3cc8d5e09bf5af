package com.obdeno.common

import android.os.Handler
import android.os.Looper

/**
 * Repeating tick on the main thread: after start(interval) the listener's onTick runs every
 * interval ms until cancel() or stop(). The first tick comes one interval after start; calling
 * start again restarts the ticking with the new interval.
 */
class CountDownHelper {

    interface CountDownListener {
        fun onTick()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountDownListener? = null
    private var interval = 1000L
    private var cancelled = true

    private val tick = object : Runnable {
        override fun run() {
            if (cancelled) return
            // The next tick is queued before the callback, so a cancel() inside onTick removes it.
            handler.postDelayed(this, interval)
            listener?.onTick()
        }
    }

    fun setListener(listener: CountDownListener?) {
        this.listener = listener
    }

    fun start(interval: Long) {
        handler.removeCallbacks(tick)
        this.interval = if (interval > 0) interval else 1
        cancelled = false
        handler.postDelayed(tick, this.interval)
    }

    fun cancel() {
        cancelled = true
        handler.removeCallbacks(tick)
    }

    /** Same as [cancel]. */
    fun stop() = cancel()

    /** True before the first start and after cancel() or stop(). */
    fun isCancelled(): Boolean = cancelled
}

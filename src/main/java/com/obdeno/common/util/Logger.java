/*
 * Every alias forwards to d, i, w or e, which write under one tag only while the static switch is
 * on; it starts off, so nothing is logged until setEnabled(true) is called.
 */
package com.obdeno.common.util;

import android.util.Log;

/**
 * Debug log switched on and off as a whole; the several names are the ones the callers use.
 */
public class Logger {

    private static final String TAG = "Logger";

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void d(String msg) {
        // String.valueOf writes a null message as the text "null".
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void i(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void warning(String msg) {
        w(msg);
    }

    public static void w(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }
}

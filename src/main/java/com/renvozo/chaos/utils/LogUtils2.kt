/*
 * Writes the library's log lines to Logcat under one tag. Every writing method checks the single
 * enabled flag first, so nothing is written while it is false, and isEnabled, isLogEnabled and
 * isDebug all return that same flag.
 */
package com.renvozo.chaos.utils

import android.util.Log

/**
 * Log switch and log lines of the video cache and chaos player. Off until ChaosSettings.setLogEnabled(true) turns it on.
 */
object LogUtils2 {

    private const val TAG = "VideoCache"

    /**
     * Volatile, so turning it on or off on one thread is seen by logging on other threads.
     */
    @JvmStatic
    @Volatile
    var enabled = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isLogEnabled(): Boolean = enabled

    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun recordEvent(type: Int, value: Int, extra: Any?) {
        // A null extra leaves the end of the line empty: recordEvent(3, 1, null) writes "event 3/1
        // ".
        if (enabled) Log.d(TAG, "event $type/$value ${extra ?: ""}")
    }

    @JvmStatic
    fun log(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        if (enabled) Log.w(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        if (enabled) Log.e(TAG, message)
    }

    @JvmStatic
    fun error(message: String, t: Throwable) {
        if (enabled) Log.e(TAG, message, t)
    }

    @JvmStatic
    fun logException(message: String, t: Throwable) {
        // Same output as error(message, t) and logError.
        if (enabled) Log.e(TAG, message, t)
    }

    @JvmStatic
    fun logError(message: String, t: Throwable) {
        if (enabled) Log.e(TAG, message, t)
    }
}

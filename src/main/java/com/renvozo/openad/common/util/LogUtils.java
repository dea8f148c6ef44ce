/*
 * Routes log output through android.util.Log under one shared tag, gated by two static switches
 * that any code can flip at runtime.
 */
package com.renvozo.openad.common.util;

import android.util.Log;

/**
 * The ad wrapper's log: d/i/w/e print only while isEnabled is true (setEnableLog); flow prints the
 * main load steps while flow logging is on (enableFlow) or the whole log is on; forceLog always prints.
 */
public class LogUtils {

    private static final String TAG = "MtbAdLog";

    /**
     * Public and mutable, so callers may read or set it directly as well as through setEnableLog.
     */
    public static boolean isEnabled = false;
    private static boolean isFlowEnabled = false;

    public static void setEnableLog(boolean enable) {
        isEnabled = enable;
    }

    public static void enableFlow(boolean enable) {
        isFlowEnabled = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isEnabled) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (isEnabled) {
            // Logged with an empty message, so only the throwable's stack trace carries content.
            Log.e(tag, "", tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isEnabled) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void flow(String msg) {
        // Flow lines show when either switch is on; with both off they are dropped like the other
        // levels.
        if (isFlowEnabled || isEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void forceLog(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable tr) {
        // A null throwable is skipped even while logging is on.
        if (isEnabled && tr != null) {
            Log.e(TAG, "", tr);
        }
    }
}

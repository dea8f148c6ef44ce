package com.lanlatec.ttmj.social.utils;

/**
 * Log of the share module (EventHandlerActivity): debug and info lines under one tag.
 */
public final class Log {

    private static final String TAG = "social";

    private Log() {
    }

    public static void debug(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}

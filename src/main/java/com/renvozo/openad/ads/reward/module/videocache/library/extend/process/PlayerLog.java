/*
 * Static wrappers that prefix each message with "[videocache] " and pass it to LogUtils at debug,
 * info, warn or error level. Each checks LogUtils.isEnabled first, so nothing is built or written
 * while logging is off; report and record format their fields into one debug line.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import com.renvozo.openad.common.util.LogUtils;

import java.util.Map;

/**
 * Log of the reward player's cache: plain lines plus report/record entries, all through LogUtils
 * and only while it is enabled.
 */
public class PlayerLog {
    private static final String TAG = "[videocache] ";

    public static boolean isEnabled() {
        return LogUtils.isEnabled;
    }

    /**
     * log and debug behave the same; both write at debug level.
     */
    public static void log(String message) {
        if (isEnabled()) LogUtils.d(TAG + message);
    }

    public static void debug(String message) {
        if (isEnabled()) LogUtils.d(TAG + message);
    }

    public static void info(String message) {
        if (isEnabled()) LogUtils.i(TAG + message);
    }

    public static void warn(String message) {
        if (isEnabled()) LogUtils.w(TAG + message);
    }

    public static void error(String message, Throwable throwable) {
        if (isEnabled()) LogUtils.e(TAG + message, throwable);
    }

    public static void report(String event, Map<String, String> params) {
        if (isEnabled()) LogUtils.d(TAG + "report " + event + " " + params);
    }

    public static void record(int type, int code, Object extra) {
        // extra is appended only when it is not null.
        if (isEnabled()) LogUtils.d(TAG + "record type=" + type + " code=" + code + (extra != null ? " " + extra : ""));
    }
}

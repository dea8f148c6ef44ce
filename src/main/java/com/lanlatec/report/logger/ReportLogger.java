/*
 * Writes formatted lines to the Android log at five levels, plus test-flow and throwable helpers.
 * Each public method first checks the shared static enabled flag and the blocked-tag set.
 * formatMessage then prefixes the session time, thread name and sub-tag and appends the caller's
 * file and line. printLog writes the result under one fixed log tag, splitting long text into
 * chunks. setEnabled sets both enabled and testFlowEnabled, and the blocked set stays empty until
 * addBlockedTag is called.
 */
package com.lanlatec.report.logger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The class provide several log methods by different log level.
 * We can set enable to turn debug log to system from program;
 * We can use {@link #addBlockedTag(String tag)} or {@link #removeBlockedTag(String tag)} to mark
 * some group of events as not to be printed.
 */
public final class ReportLogger {
    private static final int MAX_MESSAGE_LENGTH = 3072;
    private static final String TAG = "LANLATEC_REPORT";
    /**
     * Stack index of the caller frame when a public method reaches formatMessage through one
     * wrapper, such as debug calling debugWithDepth; passing this depth to a WithDepth method
     * directly points one frame further out.
     */
    private static final int DEFAULT_DEPTH = 6;

    public static boolean enabled;
    public static boolean testFlowEnabled = false;
    public static final String TEST_FLOW_TAG = "testflow";
    /**
     * Computed once when the class loads, so every line from one process carries the same
     * minute-precision stamp.
     */
    private static final String sessionTime = generateSessionTime();

    public static boolean consoleEnabled = false;

    private static final Set<String> blockedTags = new HashSet<>(16);

    private ReportLogger() {
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
        testFlowEnabled = flag;
    }

    public static void addBlockedTag(String tag) {
        blockedTags.add(tag);
    }

    public static void removeBlockedTag(String tag) {
        blockedTags.remove(tag);
    }

    public static void debug(String tag, String message) {
        debugWithDepth(tag, message, DEFAULT_DEPTH);
    }

    public static void debugWithDepth(String tag, String message, int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        message = formatMessage(tag, message, deep);
        printLog(Log.DEBUG, TAG, message);
    }

    public static void verbose(String tag, String message) {
        verboseWithDepth(tag, message, DEFAULT_DEPTH);
    }

    public static void verboseWithDepth(String tag, String message, int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        message = formatMessage(tag, message, deep);
        printLog(Log.VERBOSE, TAG, message);
    }

    public static void info(String tag, String message) {
        infoWithDepth(tag, message, DEFAULT_DEPTH);
    }

    public static void infoWithDepth(String tag, String message, int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        message = formatMessage(tag, message, deep);
        printLog(Log.INFO, TAG, message);
    }

    /**
     * Appends the start time as t1 and the milliseconds since it as t2: a start of 1000 and a now
     * of 1250 gives [t1=1000][t2=250]. The depth is one less than the default because this method
     * calls formatMessage itself, with no wrapper frame.
     */
    public static void infoWithTime(String tag, String action, long actionStartTime) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        long now = System.currentTimeMillis();
        long spend = now - actionStartTime;
        action = String.format("%s [t1=%d][t2=%d]", action, actionStartTime, spend);
        action = formatMessage(tag, action, DEFAULT_DEPTH - 1);
        printLog(Log.INFO, TAG, action);
    }

    public static void warn(String tag, String message) {
        warnWithDepth(tag, message, DEFAULT_DEPTH);
    }

    public static void warnWithDepth(String tag, String message, int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        message = formatMessage(tag, message, deep);
        printLog(Log.WARN, TAG, message);
    }


    public static void error(String tag, String message) {
        errorWithDepth(tag, message, DEFAULT_DEPTH);
    }

    public static void errorWithDepth(String tag, String message, int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(tag)) {
            return;
        }
        message = formatMessage(tag, message, deep);
        printLog(Log.ERROR, TAG, message);
    }

    public static void errorWithThrowable(String subTag, String pMessage, final Throwable throwable) {
        errorWithThrowableDepth(subTag, pMessage, throwable, DEFAULT_DEPTH);
    }

    public static void errorWithThrowableDepth(String subTag, String pMessage, final Throwable throwable, final int deep) {
        if (enabled == false) {
            return;
        }
        if (!isTagEnabled(subTag)) {
            return;
        }

        if (pMessage == null) {
            pMessage = "noMsg";
        }

        // Without a throwable only the message is logged; otherwise the message and the stack
        // trace text are joined by a newline into one message, which printLog may split.
        if (throwable == null) {
            String message = formatMessage(subTag, pMessage, deep);
            printLog(Log.ERROR, TAG, message);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(pMessage).append('\n');
        sb.append(Log.getStackTraceString(throwable));
        String message = formatMessage(subTag, sb.toString(), deep);

        printLog(Log.ERROR, TAG, message);
    }

    /**
     * Gated only by testFlowEnabled, not by enabled or the blocked tags, so test-flow lines can
     * print while other logging is off; depth 5 matches calling formatMessage with no wrapper.
     */
    public static void logTestFlow(String message) {
        if (ReportLogger.testFlowEnabled == false) {
            return;
        }
        message = formatMessage(TEST_FLOW_TAG, message, 5);
        printLog(Log.DEBUG, TAG, message);
    }

    private static String formatMessage(String tag, String message, int deep) {
        String location = getCallerLocation(deep);
        String threadName = Thread.currentThread().getName();
        return String.format("%s[%s][%s]%s%s", sessionTime, threadName, tag, message, location);
    }

    private static String generateSessionTime() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MMdd-HHmm", Locale.getDefault());
        long time = System.currentTimeMillis();
        return dataFormat.format(time);
    }

    /**
     * @return something like (ClassName.java:300)
     */
    private static String getCallerLocation(int depth) {
        StringBuilder caller = new StringBuilder();
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A depth of zero or less falls back to 6, and a trace too short to have that index leaves
        // the location empty.
        if (depth <= 0) {
            depth = 6;
        }
        if (trace.length > depth) {
            caller.append("(")
                    .append(trace[depth].getFileName())
                    .append(":")
                    .append(trace[depth].getLineNumber())
                    .append(")");
        }
        return caller.toString();
    }

    private static boolean isTagEnabled(String tag) {
        return !blockedTags.contains(tag);
    }

    /**
     * Separate the long string message into several parts and print them one by one
     * to make sure all messages are printed under MAX_MESSAGE_LENGTH.
     */
    private static void printLog(int logType, String tag, String message) {
        if (message == null) {
            message = "";
        }
        // Each pass prints the first MAX_MESSAGE_LENGTH characters and keeps the rest, and the
        // last line prints the remainder: 7000 characters print as 3072, 3072 and 856, while
        // exactly 3072 skips the loop.
        if (message.length() > MAX_MESSAGE_LENGTH) {
            String temp;
            while (message.length() > MAX_MESSAGE_LENGTH) {
                temp = message.substring(0, MAX_MESSAGE_LENGTH);
                message = message.substring(MAX_MESSAGE_LENGTH);
                Log.println(logType, tag, temp);
            }
        }
        Log.println(logType, tag, message);
    }

    public static void logThrowable(Throwable throwable) {
        // Also logs the message under the logger's own tag, which the blocked set can still
        // suppress; a throwable with no message logs the text null.
        if (ReportLogger.enabled == true && throwable != null) {
            throwable.printStackTrace();
            errorWithDepth(TAG, throwable.getMessage(), DEFAULT_DEPTH);
        }
    }


}

/*
 * Provides a static logging front end over android.util.Log. Each level method checks the global
 * enabled flag and the set of filtered tags, formats the message with a prefix, the thread name,
 * the caller's tag and the caller's file and line, and then prints it under one fixed tag, split
 * into chunks. Callers choose which stack frame counts as the caller through the depth argument.
 */
package com.lanlatec.app.util;

import android.util.Log;

import com.lanlatec.ttmj.StringDecoder;

import java.util.HashSet;
import java.util.Set;

public final class Logger {
    private static final int DEFAULT_DEPTH = 6;
    public static final String DEFAULT_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String LOG_PREFIX = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final int MAX_CHUNK_LENGTH = 3072;
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Holds the tags added by addFilter, whose messages every tag-checked method drops until
     * removeFilter is called.
     */
    private static final Set<String> filteredTags = new HashSet(16);
    /**
     * Gates only debugDefault; the level methods check enabled.
     */
    public static boolean consoleEnabled;
    public static boolean enabled;
    public static boolean remoteEnabled;

    private Logger() {
    }

    public static void addFilter(String tag) {
        filteredTags.add(tag);
    }

    public static void debug(String tag, String msg) {
        debugWithDepth(tag, msg, 6);
    }

    /**
     * The depth counts frames from the top of getStackTrace, so the one-line wrappers pass 6 to
     * reach past their own extra frame. Methods that call formatMessage directly, such as
     * debugDefault, pass 5.
     */
    public static void debugWithDepth(String tag, String msg, int deep) {
        if (enabled && isTagAllowed(tag)) {
            // The first argument is the Log priority: 2 verbose, 3 debug, 4 info, 5 warn, 6 error.
            printChunked(3, TAG, formatMessage(tag, msg, deep));
        }
    }

    public static void infoWithElapsed(String tag, String msg, long time) {
        if (enabled && isTagAllowed(tag)) {
            // time is a start timestamp in milliseconds, and the third argument is the time
            // elapsed since then; a start 1500 ms ago gives 1500.
            printChunked(4, TAG, formatMessage(tag, String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{msg, Long.valueOf(time), Long.valueOf(System.currentTimeMillis() - time)}), 5));
        }
    }

    public static void error(String tag, String msg) {
        errorWithDepth(tag, msg, 6);
    }

    public static void errorWithDepth(String tag, String msg, int deep) {
        if (enabled && isTagAllowed(tag)) {
            printChunked(6, TAG, formatMessage(tag, msg, deep));
        }
    }

    public static void errorWithThrowable(String subTag, String message, final Throwable throwable) {
        errorWithThrowableAndDepth(subTag, message, throwable, 6);
    }

    public static void errorWithThrowableAndDepth(String subTag, String message, final Throwable throwable, int deep) {
        if (enabled && isTagAllowed(subTag)) {
            // A null message is replaced with a fixed text so that the log line is never built
            // from null.
            if (message == null) {
                message = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            if (throwable == null) {
                printChunked(6, TAG, formatMessage(subTag, message, deep));
                return;
            }
            // The throwable's full stack trace is appended on the lines after the message.
            printChunked(6, TAG, formatMessage(subTag, message + "\n" + Log.getStackTraceString(throwable), deep));
        }
    }

    public static void debugDefault(String msg) {
        if (consoleEnabled) {
            printChunked(3, TAG, formatMessage(DEFAULT_TAG, msg, 5));
        }
    }

    private static String formatMessage(String tag, String msg, int deep) {
        return String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{LOG_PREFIX, Thread.currentThread().getName(), tag, msg, getCallerLocation(deep)});
    }

    // File name and line number of the stack frame at the given depth
    private static String getCallerLocation(int index) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A depth of zero or below falls back to 6, and a stack shorter than the index gives an
        // empty location instead of an exception.
        if (index <= 0) {
            index = 6;
        }
        return stackTrace.length <= index ? "" : String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{stackTrace[index].getFileName(), Integer.valueOf(stackTrace[index].getLineNumber())});
    }

    public static void info(String tag, String msg) {
        infoWithDepth(tag, msg, 6);
    }

    public static void infoWithDepth(String tag, String msg, int deep) {
        if (enabled && isTagAllowed(tag)) {
            printChunked(4, TAG, formatMessage(tag, msg, deep));
        }
    }

    private static boolean isTagAllowed(String tag) {
        return !filteredTags.contains(tag);
    }

    // Logcat truncates long entries, so the message is printed in chunks
    private static void printChunked(int type, String tag, String msg) {
        if (msg == null) {
            msg = "";
        }
        if (msg.length() > 3072) {
            while (msg.length() > 3072) {
                String substring = msg.substring(0, 3072);
                msg = msg.substring(3072);
                Log.println(type, tag, substring);
            }
        }
        Log.println(type, tag, msg);
    }

    public static void printThrowable(Throwable throwable) {
        if (enabled && throwable != null) {
            // Prints to standard error, then logs only the message under Logger's own tag, so
            // adding that tag as a filter suppresses the second part.
            throwable.printStackTrace();
            errorWithDepth(TAG, throwable.getMessage(), 6);
        }
    }

    public static void removeFilter(String tag) {
        filteredTags.remove(tag);
    }

    public static void setEnabled(boolean enable) {
        // Sets both gates together; remoteEnabled is left unchanged.
        enabled = enable;
        consoleEnabled = enable;
    }

    public static void verbose(String tag, String msg) {
        verboseWithDepth(tag, msg, 6);
    }

    public static void verboseWithDepth(String tag, String msg, int deep) {
        if (enabled && isTagAllowed(tag)) {
            printChunked(2, TAG, formatMessage(tag, msg, deep));
        }
    }

    public static void warn(String tag, String msg) {
        warnWithDepth(tag, msg, 6);
    }

    public static void warnWithDepth(String tag, String msg, int deep) {
        if (enabled && isTagAllowed(tag)) {
            printChunked(5, TAG, formatMessage(tag, msg, deep));
        }
    }
}

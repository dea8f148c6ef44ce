/*
 * Static wrappers over android.util.Log, each forwarding tag and message at the level its name
 * gives, with errorWithCause also passing the throwable. The flag starts false and enable() can
 * only switch it on, so nothing is logged before that call and logging cannot be turned back off.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import android.util.Log;

/**
 * 播放缓存策略日志，调用 enable() 后才会输出
 */
public class CacheLog {

    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}

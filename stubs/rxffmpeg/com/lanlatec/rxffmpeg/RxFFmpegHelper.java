/*
 * Stand-in for RxFFmpeg's set-up call (io.microshow.rxffmpeg.RxFFmpegInvoke.setDebug, here under the
 * name the app uses; RxFFmpeg is not served).
 */
package com.lanlatec.rxffmpeg;

public class RxFFmpegHelper {

    private static volatile boolean sDebug;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    static boolean isDebug() {
        return sDebug;
    }
}

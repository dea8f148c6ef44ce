/*
 * Stand-in for the Aliyun Queen SDK's ThreadGuard (not served): the SDK checks that an engine is
 * used on the thread that made it; this stand-in checks nothing.
 */
package com.aliyun.android.libqueen;

public class ThreadGuard {

    public static void check(Object engine) {
    }
}

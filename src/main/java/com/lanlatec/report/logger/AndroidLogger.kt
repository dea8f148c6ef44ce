/*
 * Sends Logger calls to Android logcat at the matching level, all under one fixed tag, with the
 * caller's tag in brackets before the message.
 */
package com.lanlatec.report.logger

import android.util.Log

/**
 * 一个单纯的打印log的类
 *
 */
class AndroidLogger : Logger {

    companion object {
        /**
         * One shared tag filters every library message at once, so d("Db", "ok") prints [Db]: ok.
         */
        private const val TAG: String = "LANLATEC_REPORT"
    }

    override fun v(tag: String, msg: String) {
        Log.v(TAG, "[$tag]: $msg")
    }

    override fun d(tag: String, msg: String) {
        Log.d(TAG, "[$tag]: $msg")
    }

    override fun i(tag: String, msg: String) {
        Log.i(TAG, "[$tag]: $msg")
    }

    override fun w(tag: String, msg: String) {
        Log.w(TAG, "[$tag]: $msg")
    }

    override fun e(tag: String, msg: String) {
        Log.e(TAG, "[$tag]: $msg")
    }
}

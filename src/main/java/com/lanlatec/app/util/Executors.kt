/*
 * Routes work by the calling thread. Work that is already on the wanted side of the main thread
 * runs inline and synchronously; otherwise it is launched as a coroutine in a scope from AppScope.
 */
package com.lanlatec.app.util

import android.os.Looper
import kotlinx.coroutines.launch

object Executors {

    @JvmStatic
    fun executeMain(runnable: Runnable) {
        if (isMainThread()) {
            runnable.run()
        } else {
            AppScope.createScope().launch {
                runnable.run()
            }
        }
    }

    @JvmStatic
    fun executeMain(action: () -> Unit) {
        if (isMainThread()) {
            action.invoke()
        } else {
            AppScope.createScope().launch {
                action.invoke()
            }
        }
    }

    /**
     * The inverse of executeMain: only main-thread callers are moved into AppScope.getScope(), and
     * any other thread runs the work itself.
     */
    @JvmStatic
    fun executeWork(runnable: Runnable) {
        if (isMainThread()) {
            AppScope.getScope().launch {
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }

    @JvmStatic
    fun executeWork(action: () -> Unit) {
        if (isMainThread()) {
            AppScope.getScope().launch {
                action.invoke()
            }
        } else {
            action.invoke()
        }
    }

    /**
     * 判断是否在主线程中
     */
    private fun isMainThread(): Boolean {
        // Threads without a Looper get null from myLooper, so they count as not main.
        return Looper.getMainLooper() == Looper.myLooper()
    }
}

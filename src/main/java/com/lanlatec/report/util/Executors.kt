/*
 * Runs a task on the main thread or on a worker thread, calling it inline when the caller is
 * already on the right kind of thread and otherwise launching it in a coroutine scope from
 * CoroutineScopes. Inline runs are synchronous and let exceptions reach the caller. Launched runs
 * return at once and send failures to the shared logging handler.
 */
package com.lanlatec.report.util

import android.os.Looper
import kotlinx.coroutines.launch

object Executors {
    /** 在主线程执行；非主线程调用时切换到主线程协程 */
    @JvmStatic
    fun executeMain(run: Runnable) {
        if (isMainThread()) {
            run.run()
        } else {
            createMainScope()
                .launch { run.run() }
        }
    }

    /** 在主线程执行；非主线程调用时切换到主线程协程 */
    @JvmStatic
    fun executeMain(run: () -> Unit) {
        if (isMainThread()) {
            run()
        } else {
            createMainScope()
                .launch { run() }
        }
    }

    /** 在工作线程执行；主线程调用时切换到后台协程 */
    @JvmStatic
    fun executeWork(run: Runnable) {
        if (isMainThread()) {
            getWorkScope().launch { run.run() }
        } else {
            run.run()
        }
    }

    /** 在工作线程执行；主线程调用时切换到后台协程 */
    @JvmStatic
    fun executeWork(run: () -> Unit) {
        if (isMainThread()) {
            getWorkScope().launch { run() }
        } else {
            run()
        }
    }

    /**
     * True only on the thread that owns the main Looper; a thread without a Looper gets null and
     * so compares false.
     */
    private fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
}

/*
 * getInstance builds one shared queue on first use, with double-checked locking on the volatile
 * instance. Its single daemon thread, named TaskQueue, runs posted tasks strictly in order and
 * does not keep the JVM alive; nothing shuts the executor down.
 */
package com.lanlatec.ttmj.util.queue

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One background thread that runs the posted tasks one after another, in order. */
class TaskQueue private constructor() {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "TaskQueue").apply { isDaemon = true }
    }

    fun post(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        @Volatile
        private var instance: TaskQueue? = null

        @JvmStatic
        fun getInstance(): TaskQueue = instance ?: synchronized(this) {
            instance ?: TaskQueue().also { instance = it }
        }
    }
}

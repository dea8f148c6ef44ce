/*
 * Declares a startup task that runs after StartupLogTask but does nothing in execute, plus a
 * nested CrashCallback that extends CrashHandler and holds the previous default
 * Thread.UncaughtExceptionHandler. CrashCallback reacts to its four hooks in these ways: a bandage
 * exception prints its stack trace and shows a toast, and safe mode shows a toast. A possible
 * black screen is logged and then forwarded to the held handler, and an uncaught exception is
 * logged before exitApp is posted to the main looper.
 */
package com.lanlatec.ttmj.init

import android.os.Handler
import android.os.Looper
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.ttmj.init.CrashHandler

/**
 * CrashHandler初始化任务
 */
class CrashHandlerInitTask : StartupTask() {
    override fun execute() {}

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList()
        dependencies.add(StartupLogTask::class.java)
        return dependencies
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * 崩溃回调，最终交给默认的异常处理器
     */
    class CrashCallback internal constructor(
        private val defaultHandler: Thread.UncaughtExceptionHandler
    ) : CrashHandler() {

        override fun onBandageExceptionHappened(e: Throwable) {
            // 捕获崩溃的堆栈信息
            e.printStackTrace()
            // 在此处handle异常信息
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        override fun onEnterSafeMode() {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        override fun onMayBeBlackScreen(e: Throwable?) {
            // 记录后交给默认处理器处理主线程
            val thread = Looper.getMainLooper().thread
            Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + thread +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()), e)
            // The held handler gets the main thread and a new RuntimeException in place of e, so e
            // itself only reaches the log line above.
            defaultHandler.uncaughtException(thread,
                RuntimeException(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        }

        override fun onUncaughtExceptionHappened(thread: Thread, e: Throwable?) {
            // 打印当前线程的异常信息
            Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + thread +
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()), e)
            // exitApp is posted to the main looper so that its toast runs on the main thread,
            // whichever thread reported the exception.
            Handler(Looper.getMainLooper()).post {
                exitApp()
            }
        }

        // 退出应用
        private fun exitApp() {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}

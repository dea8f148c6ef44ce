package com.lanlatec.ttmj.init

/**
 * 崩溃回调：主线程与子线程的异常、进入安全模式、可能黑屏时分别回调。
 */
abstract class CrashHandler {

    /** 主线程异常被拦下后继续运行 */
    abstract fun onBandageExceptionHappened(e: Throwable)

    /** 进入安全模式 */
    abstract fun onEnterSafeMode()

    /** 生命周期中的异常，界面可能黑屏 */
    abstract fun onMayBeBlackScreen(e: Throwable?)

    /** 子线程未捕获的异常 */
    abstract fun onUncaughtExceptionHappened(thread: Thread, e: Throwable?)
}

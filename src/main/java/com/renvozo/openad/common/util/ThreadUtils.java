/*
 * Moves work between threads. run submits tasks to one shared cached thread pool, and the
 * runOnMainUI variants post them to a Handler bound to the main looper, where removeMainUIRunnable
 * can cancel them before they run. The class also tells the caller which thread and process it is
 * in, using the main looper's thread and the list of running processes.
 */
package com.renvozo.openad.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行并发操作的线程
 */
public class ThreadUtils {

    // 主线程handler
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();

    private static void checkExcutor() {
        // A pool that has been shut down is replaced with a fresh cached pool, so later run calls
        // are not rejected.
        if (mExecutor.isTerminated() || mExecutor.isShutdown()) {
            mExecutor.shutdown();
            mExecutor = null;
            mExecutor = Executors.newCachedThreadPool();
        }
    }

    public static String currentProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Entries in the running-process list are matched against this pid; null is returned when
        // none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * 获取当前线程引用
     */
    public static Thread getCurrentThread() {
        return Thread.currentThread();
    }

    /**
     * 获取当前线程名称
     */
    public static String getCurrentThreadName() {
        return getCurrentThread().getName();
    }

    /**
     * 判断当前线程是否中断
     */
    public static boolean isCurrentThreadInterrupted() {
        return getCurrentThread().isInterrupted();
    }

    /**
     * 判断当前进程是否主进程
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(currentProcess(context), context.getPackageName());
    }

    /**
     * 判断是否执行在UI线程
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == getCurrentThread();
    }

    public static void removeMainUIRunnable(@NonNull final Runnable r) {
        mHandler.removeCallbacks(r);
    }

    /**
     * 基于线程池的方式执行
     */
    public static void run(Runnable r) {
        checkExcutor();
        try {
            // The catch covers only a failed submission; an exception thrown inside the task is
            // held in the Future that submit returns, which is discarded here.
            mExecutor.submit(r);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 执行在主线程
     */
    public static void runOnMainUI(@NonNull final Runnable r) {
        mHandler.post(r);
    }

    public static void runOnMainUI(@NonNull final Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public static void runOnMainUIAtFront(@NonNull final Runnable r) {
        mHandler.postAtFrontOfQueue(r);
    }

    public static void runOnMainUIImmediate(final Runnable r) {
        // On the main thread the task runs synchronously before this method returns; otherwise it
        // is placed ahead of the main-thread messages already queued.
        if (isOnMainThread()) {
            r.run();
        } else {
            runOnMainUIAtFront(r);
        }
    }

    /**
     * 设置当前线程名称
     */
    public static void setCurrentThreadName(String name) {
        getCurrentThread().setName(name);
    }

}

/*
 * Runs request tasks on a bounded thread pool and keeps the Future of each tagged submission so a
 * later call can cancel it. submitTagged first calls resetTag, which cancels whatever is stored
 * under the same tag and rebuilds the pool if it is missing or shut down, then submits and records
 * the new Future. cancel removes that Future and interrupts it. The tag map is static, so every
 * RequestExecutor instance shares it.
 */
package com.renvozo.openad.common.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * request executor
 */
public class RequestExecutor implements Executor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private ThreadPoolExecutor threadPool;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Request #" + counter.getAndIncrement());
        }
    };
    private static HashMap<String, Future> tagFutures = new HashMap<>();

    public RequestExecutor() {
        // Core size is max(2, min(CPU_COUNT - 1, 4)) and the maximum is CPU_COUNT * 2 + 1: 8 CPUs
        // give 4 and 17, 2 CPUs give 2 and 5. Extra threads start only once the 128-slot queue is
        // full; past that, the pool's default policy rejects submissions.
        threadPool = new ThreadPoolExecutor(Math.max(2, Math.min(CPU_COUNT - 1, 4)),
                CPU_COUNT * 2 + 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), threadFactory);
        // Lets even core threads exit after 60 idle seconds.
        threadPool.allowCoreThreadTimeOut(true);
    }

    /**
     * cancel the task with this tag and recreate the pool if it is no longer usable
     * <br>
     *
     * @param tag tag
     */
    private void resetTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        Future task = tagFutures.get(tag);
        if (task != null) {
            tagFutures.remove(tag);
            // cancel(true) interrupts the task if it is already running.
            task.cancel(true);
        }
        if (threadPool == null || threadPool.isTerminated() || threadPool.isShutdown()) {
            threadPool = null;
            threadPool = new ThreadPoolExecutor(Math.max(2, Math.min(CPU_COUNT - 1, 4)),
                    CPU_COUNT * 2 + 1, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(128), threadFactory);
            threadPool.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * execute
     * <br>
     *
     * @param task task
     * @see Executor
     */
    @Override
    public void execute(Runnable task) {
        threadPool.execute(task);
    }

    public Future submit(Runnable task) {
        return threadPool.submit(task);
    }

    /**
     * cancel tagged task
     *
     * @param tag tag
     */
    public void cancel(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Future task = tagFutures.remove(tag);
        if (task != null && !task.isCancelled() && !task.isDone()) {
            task.cancel(true);
        }
    }

    /**
     * submit tagged task
     *
     * @param tag  tag
     * @param task task
     */
    public void submitTagged(String tag, Runnable task) {
        resetTag(tag);
        Future future = threadPool.submit(task);
        // With an empty or null tag nothing is recorded, so the task cannot be cancelled later.
        if (!TextUtils.isEmpty(tag)) {
            tagFutures.put(tag, future);
        }
    }
}

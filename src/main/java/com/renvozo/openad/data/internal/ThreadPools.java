/*
 * Three separate executors, each running at most one thread fed by an unbounded queue, so tasks on
 * any one executor run one at a time in submission order. With no core threads and zero
 * keep-alive, that thread is started on demand and ends as soon as the queue is empty.
 * unconfigurableExecutorService hides the ThreadPoolExecutor, so callers cannot resize it.
 */
package com.renvozo.openad.data.internal;

import androidx.annotation.NonNull;

import com.renvozo.openad.common.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static final String THREAD_NAME_PREFIX = "mtad-thread-";
    public final static ExecutorService ioExecutor = Executors.unconfigurableExecutorService(
            new ThreadPoolExecutor(0, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory()
            ));
    public final static ExecutorService requestExecutor = Executors.unconfigurableExecutorService(
            new ThreadPoolExecutor(0, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory()
            ));
    public final static ExecutorService backgroundExecutor = Executors.unconfigurableExecutorService(
            new ThreadPoolExecutor(0, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory()
            ));

    /**
     * Names each thread with the prefix and its thread id, for example "mtad-thread-42", and
     * installs the logging handler.
     */
    private final static class NamedThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            t.setName(THREAD_NAME_PREFIX + t.getId());
            t.setUncaughtExceptionHandler(new UncaughtLogHandler());
            return t;
        }
    }

    /**
     * Exceptions thrown by tasks passed to execute end up here and are logged; tasks passed to
     * submit keep their exception in the returned Future instead.
     */
    private final static class UncaughtLogHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LogUtils.printStackTrace(e);
        }
    }
}

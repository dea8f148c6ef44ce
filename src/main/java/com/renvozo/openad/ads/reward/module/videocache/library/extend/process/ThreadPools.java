/*
 * Hands out a lazily built shared thread pool, plus fixed pools whose threads get VideoCache names
 * from the same factory class. execute and remove work on the shared pool and log, rather than
 * throw, any failure.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * Created on the first getPool call and guarded by the class lock in getPool.
     */
    private static ThreadPoolExecutor pool;

    /**
     * A cached pool reshaped to keep up to one core thread per processor; since core threads may
     * time out, all idle threads end after 10 seconds.
     */
    public static synchronized ThreadPoolExecutor getPool() {
        if (pool == null) {
            pool = (ThreadPoolExecutor) Executors.newCachedThreadPool(new NamedThreadFactory());
            pool.setCorePoolSize(Runtime.getRuntime().availableProcessors());
            pool.setKeepAliveTime(10, TimeUnit.SECONDS);
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    public static ThreadPoolExecutor newFixedPool(int size) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(size);
        // The factory is set after construction, so the threads this executor creates get
        // VideoCache names.
        executor.setThreadFactory(new NamedThreadFactory());
        return executor;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by every factory, so each pool gets its own number: the third thread of the
         * second factory is named VideoCache-2-thread-3.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;

        public NamedThreadFactory() {
            System.getSecurityManager();
            this.namePrefix = "VideoCache-" + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            String name = this.namePrefix + this.threadCount.getAndIncrement();
            Thread thread = new Thread(runnable, name);
            // Every thread is made non-daemon with normal priority 5, whatever the creating thread
            // had.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }

    /**
     * Null runnables are ignored; a rejected task is logged through PlayerLog when it is enabled,
     * and not rethrown.
     */
    public static void execute(Runnable runnable) {
        if (runnable != null) {
            ThreadPoolExecutor threadPool = getPool();
            if (threadPool != null) {
                try {
                    threadPool.execute(runnable);
                } catch (Exception e) {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.log(e.getMessage());
                    }
                }
            }
        }
    }

    public static void remove(Runnable runnable) {
        if (runnable != null) {
            ThreadPoolExecutor threadPool = getPool();
            if (threadPool != null) {
                try {
                    threadPool.remove(runnable);
                    // purge also drops cancelled Future tasks left in the queue.
                    threadPool.purge();
                } catch (Exception e) {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.log(e.getMessage());
                    }
                }
            }
        }
    }
}

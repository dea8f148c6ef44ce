/*
 * Runs preload tasks from a shared singleton FIFO queue on ThreadPools, starting at most one task
 * per scheduling pass. Only the head is considered, and whether it may start depends on its
 * priority, the running flag and an outside active count. Each of enqueue, task completion and
 * changeActiveCount triggers another pass, and when the queue is full the oldest task is dropped.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ThreadPools;
import com.renvozo.openad.common.util.LogUtils;

import java.util.LinkedList;

/**
 * 任务队列，按优先级逐个执行预加载任务
 */
public class TaskQueue {

    private static final int DEFAULT_PRELOAD_SIZE = 1024 * 512;
    private static final int DEFAULT_TIMEOUT = 1000;
    private static final int DEFAULT_MAX_QUEUE_SIZE = 5;

    private static TaskQueue instance;

    private LinkedList<Preloader.PreloadTask> tasks = new LinkedList<Preloader.PreloadTask>();

    private boolean running = false;

    private int runningCount = 0;

    private final Object lock = new Object();

    private int activeCount = 0;

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    /**
     * Any priority other than low or normal, including high, always passes.
     */
    private boolean canRun(PreloadConfig config) {
        if (config.getPriority() == PreloadConfig.PRIORITY_LOW) {
            if (running) {
                return false;
            }
            if (activeCount > 0) {
                return false;
            }
        } else if (config.getPriority() == PreloadConfig.PRIORITY_NORMAL) {
            if (running) {
                return false;
            }
        }
        return true;
    }

    private int getMaxQueueSize() {
        int ret = StrategyProvider.getStrategy().getPreDownloadQueue();
        // A strategy value of zero or less falls back to the default, both here and in the two
        // getters below.
        return ret <= 0 ? DEFAULT_MAX_QUEUE_SIZE : ret;
    }

    private int getTimeout() {
        int ret = (int) StrategyProvider.getStrategy().getPreDownloadTimeout();
        return ret <= 0 ? DEFAULT_TIMEOUT : ret;
    }

    private int getPreloadSize() {
        int ret = (int) StrategyProvider.getStrategy().getPreDownloadBytes();
        return ret <= 0 ? DEFAULT_PRELOAD_SIZE : ret;
    }

    private void scheduleNext() {
        synchronized (lock) {
            if (tasks.isEmpty()) {
                return;
            }

            Preloader.PreloadTask task = tasks.peek();
            PreloadConfig config = task.getConfig();
            // A blocked head ends the pass even if later tasks could run. For example, a
            // low-priority head keeps waiting while a high-priority one sits behind it.
            if (!canRun(config)) {
                return;
            }

            task = tasks.poll();
            running = true;
            runningCount++;

            ThreadPools.execute(new TaskRunnable(task));
        }
    }

    private void onTaskFinished() {
        synchronized (lock) {
            // running stays true while any started task is still counted. For example, with two
            // running and one finished, the count is 1 and running stays true.
            running = --runningCount > 0;
        }

        scheduleNext();
    }

    /**
     * Takes a signed change. While the total is positive, low-priority tasks cannot start.
     */
    public void changeActiveCount(int count) {
        synchronized (lock) {
            activeCount += count;
        }

        scheduleNext();
    }

    public void enqueue(Preloader.PreloadTask task) {

        int queueSize = getMaxQueueSize();
        int chunkSize = getPreloadSize();
        int timeout = getTimeout();

        PreloadConfig config = task.getConfig();
        // Only an exact 0 is replaced. A timeout left at UNSET (-1) is kept, and PreloadLimiter
        // then applies no timeout.
        if (config.getLimit() == 0) {
            config.setLimit(chunkSize);
        }

        if (config.getTimeout() == 0) {
            config.setTimeout(timeout);
        }

        synchronized (lock) {
            // With the default size of 5, a sixth enqueue drops the oldest waiting task before
            // adding the new one.
            if (tasks.size() >= queueSize) {
                Runnable task_01 = tasks.poll();
                if (LogUtils.isEnabled)
                    LogUtils.d("[videocache] larger than maxQueueSize, poll " + task_01);
            }
            tasks.offer(task);
        }
        scheduleNext();
    }

    public void clear() {
        // Removes only waiting tasks, and started ones keep running.
        synchronized (lock) {
            tasks.clear();
        }
    }

    private class TaskRunnable implements Runnable {
        private Preloader.PreloadTask task;

        public TaskRunnable(Preloader.PreloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // onTaskFinished runs after run returns, which frees the running slot and schedules
            // the next task.
            task.run();
            onTaskFinished();

        }
    }
}

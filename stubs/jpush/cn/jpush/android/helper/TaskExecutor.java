/*
 * Stand-in for JPush core's TaskExecutor (not served): runs a task on a background thread pool.
 * Only the members the app calls.
 */
package cn.jpush.android.helper;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Context context, Runnable task) {
        EXECUTOR.execute(task);
    }
}

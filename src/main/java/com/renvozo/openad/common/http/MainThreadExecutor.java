/*
 * Executor that posts each Runnable to a Handler on the main Looper, so commands run later on the
 * UI thread in the order they were posted.
 */
package com.renvozo.openad.common.http;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.openad.common.util.LogUtils;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor{

    private Handler handler;

    public MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        LogUtils.d("execute().");
        handler.post(command);
    }
}

/*
 * install wraps the current default uncaught-exception handler in a Handler. On a crash, if
 * CaocConfig is enabled and names a restart activity, the Handler starts that activity in a new,
 * cleared task with the printed stack trace. In every case it then passes the exception on to the
 * earlier handler, if there is one.
 */
package com.lanlatec.ttmj.util.customactivityoncrash;

import android.content.Context;
import android.content.Intent;
import com.lanlatec.ttmj.util.customactivityoncrash.config.CaocConfig;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug crash handling (CustomActivityOnCrash): install(context) sets it up. After an uncaught exception the
 * configured restart activity is started with the stack trace in EXTRA_STACK_TRACE, then the
 * exception goes on to the handler that was installed before.
 */
public final class CustomActivityOnCrash {

    public static final String EXTRA_STACK_TRACE = "com.lanlatec.ttmj.util.customactivityoncrash.EXTRA_STACK_TRACE";

    private CustomActivityOnCrash() {}

    public static void install(Context context) {
        // The application context lets the handler start an activity without holding any Activity.
        final Context app = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second install does nothing when the current default is already this Handler, so the
        // chain is not wrapped twice.
        if (previous instanceof Handler) return;
        Thread.setDefaultUncaughtExceptionHandler(new Handler(app, previous));
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        private final Context app;
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Context app, Thread.UncaughtExceptionHandler previous) {
            this.app = app;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // The config is read at crash time, so changes applied through CaocConfig.Builder
            // after install still take effect.
            CaocConfig config = CaocConfig.getConfig();
            if (config.isEnabled() && config.getRestartActivityClass() != null) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                // FLAG_ACTIVITY_NEW_TASK is required when starting from a non-Activity context;
                // CLEAR_TASK removes the crashed task's activities.
                Intent intent = new Intent(app, config.getRestartActivityClass())
                        .putExtra(EXTRA_STACK_TRACE, trace.toString())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
            }
            // With no earlier handler, processing of the exception ends here.
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}

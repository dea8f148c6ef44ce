/*
 * Detects main-thread stalls by running as a background thread that posts a reset task to the main
 * looper and then sleeps for the timeout. If the task has not run by the time the thread wakes,
 * the main thread is treated as blocked. The volatile tick and reported fields are shared between
 * the two threads: tick counts milliseconds waited since the last reset, and reported prevents a
 * second report for the same stall. An interceptor can postpone a report and an attached debugger
 * can suppress it; otherwise an ANRError goes to the listener. Configure with the chained setters
 * before start(), and interrupt the thread to end its loop.
 */
package com.lanlatec.app.util;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlatec.ttmj.StringDecoder;

public class ANRWatchdog extends Thread {

  private static final int DEFAULT_TIMEOUT_MS = 5000;

  /**
   * The default reaction rethrows the error on the watchdog thread, so run() ends with an uncaught
   * exception and monitoring stops.
   */
  private static final ANRListener DEFAULT_ANR_LISTENER = new ANRListener() {
      @Override
      public void onAnr(@NonNull ANRError error) {
          throw error;
      }
  };

  /**
   * Returning 0 means no postponement, so a stall is reported as soon as the first timeout passes.
   */
  private static final Interceptor DEFAULT_INTERCEPTOR = new Interceptor() {
    @Override
    public long intercept(long duration) {
      return 0;
    }
  };

  private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
    @Override
    public void onInterrupted(@NonNull InterruptedException exception) {
      Log.w(
              StringDecoder.decode(
                      new byte[]{},
                      new byte[]{}),
              StringDecoder.decode(
                      new byte[]{},
                      new byte[]{}) +
                      exception.getMessage());
    }
  };

  private ANRListener listener = DEFAULT_ANR_LISTENER;
  private Interceptor interceptor = DEFAULT_INTERCEPTOR;
  private InterruptionListener interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
  private final Handler handler = new Handler(Looper.getMainLooper());

  private final int timeoutInterval;

  /**
   * A null prefix makes run() build a main-thread-only report. Only setNullPrefix produces null,
   * because setPrefix turns null into an empty prefix.
   */
  private String reportPrefix = "";

  private boolean logThreadsWithoutStackTrace = false;
  private boolean ignoreDebugger = false;


  /**
   * Both threads write this field, and 0 means the main thread has run tickRunnable since it was
   * last posted.
   */
  private volatile long tick = 0;

  private volatile boolean reported = false;

  public int getTimeoutInterval() {
    return timeoutInterval;
  }

  private final Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {
      tick = 0;
      reported = false;
    }
  };

  public ANRWatchdog() {
    this(DEFAULT_TIMEOUT_MS);
  }

  public ANRWatchdog(int timeoutInterval) {
    this.timeoutInterval = timeoutInterval;
  }

  @NonNull
  public ANRWatchdog setInterceptor(@Nullable Interceptor interceptor) {
    if (interceptor == null) {
      this.interceptor = DEFAULT_INTERCEPTOR;
    } else {
      this.interceptor = interceptor;
    }
    return this;
  }

  @NonNull
  public ANRWatchdog setListener(@Nullable ANRListener listener) {
    if (listener == null) {
      this.listener = DEFAULT_ANR_LISTENER;
    } else {
      this.listener = listener;
    }
    return this;
  }

  @NonNull
  public ANRWatchdog setIgnoreDebugger(boolean ignoreDebugger) {
    this.ignoreDebugger = ignoreDebugger;
    return this;
  }

  @NonNull
  public ANRWatchdog setInterruptionListener(@Nullable InterruptionListener listener) {
    if (listener == null) {
      this.interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    } else {
      this.interruptionListener = listener;
    }
    return this;
  }

  @NonNull
  public ANRWatchdog setLogThreadsWithoutStackTrace(boolean logThreadsWithoutStackTrace) {
    this.logThreadsWithoutStackTrace = logThreadsWithoutStackTrace;
    return this;
  }

  @NonNull
  public ANRWatchdog setEmptyPrefix() {
    this.reportPrefix = "";
    return this;
  }

  @NonNull
  public ANRWatchdog setNullPrefix() {
    this.reportPrefix = null;
    return this;
  }

  @NonNull
  public ANRWatchdog setPrefix(@Nullable String prefix) {
    if (prefix == null) {
      this.reportPrefix = "";
    } else {
      this.reportPrefix = prefix;
    }
    return this;
  }

  @Override
  public void run() {
    setName(StringDecoder.decode(
            new byte[]{},
            new byte[]{}));

    long interval = timeoutInterval;
    while (!isInterrupted()) {

      // The reset task is posted only after the previous one has run, so a blocked main thread
      // never has more than one tickRunnable queued while tick keeps growing.
      boolean needPost = tick == 0;
      tick += interval;

      if (needPost) {
        handler.post(tickRunnable);
      }

      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {
        interruptionListener.onInterrupted(e);
        return;
      }



      // A nonzero tick means tickRunnable did not run during the sleep, and reported blocks repeat
      // reports until the main thread recovers.
      if (tick != 0 && !reported) {

        if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())
        ) {
          Log.w(
                  StringDecoder.decode(
                          new byte[]{},
                          new byte[]{}),
                  StringDecoder.decode(
                          new byte[]{},
                          new byte[]{}));
          reported = true;
          continue;
        }

        // For example, with a timeout of 5000 the interceptor gets tick 5000 and returns 2000. The
        // loop sleeps 2000 more without posting, tick becomes 7000, and a later return of 0
        // reports a stall of 7000.
        interval = interceptor.intercept(tick);

        if (interval > 0) {
          continue;
        }

        ANRError error;
        if (reportPrefix != null) {
          error = ANRError.New(tick, reportPrefix, logThreadsWithoutStackTrace);
        } else {
          error = ANRError.NewMainOnly(tick);
        }
        listener.onAnr(error);

        interval = timeoutInterval;

        reported = true;
      }
    }
  }

  public interface InterruptionListener {
    void onInterrupted(@NonNull InterruptedException exception);
  }

  public interface Interceptor {
    /**
     * The argument is the stall so far in milliseconds. A positive result is the extra wait before
     * the next check; zero or less reports now.
     */
    long intercept(long duration);
  }

  public interface ANRListener {
    void onAnr(@NonNull ANRError error);
  }
}

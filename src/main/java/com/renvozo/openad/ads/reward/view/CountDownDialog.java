/*
 * A progress dialog that closes itself after about five seconds. show starts a chain of one-second
 * tasks on the main thread; each task subtracts the interval from remainingMs and posts the next
 * task until the count reaches zero. With the defaults, the count goes 5000, 4000, 3000, 2000,
 * 1000 and the fifth tick reaches 0 and dismisses the dialog. dismiss clears all pending ticks and
 * restores the full duration, so the same instance can be shown again.
 */
package com.renvozo.openad.ads.reward.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.openad.common.widget.ProgressDialog;

/**
 * 倒计时dialog
 */
public class CountDownDialog extends ProgressDialog {
    private static final int DEFAULT_DURATION_MS = 5000;
    private static final int INTERVAL_MS = 1000;
    private int remainingMs = DEFAULT_DURATION_MS;
    private int intervalMs = 1000;
    /**
     * The main looper makes ticks run on the UI thread, where dismissing the dialog is allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    private CountDownDialog(Context context) {
        super(context);
    }

    public void initViews() {
        handler.postDelayed(new CountDownTask(), intervalMs);
    }

    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Resetting the count here means the next show starts again from the full duration, not
        // from the point where the last countdown stopped.
        remainingMs = DEFAULT_DURATION_MS;
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Ticking starts only after the dialog is on screen.
        initViews();
    }

    public static class Builder extends ProgressDialogBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public ProgressDialog create() {
            // Returns the same object as create2, typed as the base dialog.
            return create2();
        }

        public CountDownDialog create2() {
            CountDownDialog dialog = new CountDownDialog(context);
            dialog.setMessage(message);
            dialog.setDismissible(cancelable);
            return dialog;
        }
    }

    public class CountDownTask implements Runnable {

        @Override
        public void run() {
            remainingMs = remainingMs - intervalMs;
            if (remainingMs <= 0) {
                dismiss();
                handler.removeCallbacksAndMessages(null);
            } else {
                // Each tick posts a new task instead of repeating one, so
                // removeCallbacksAndMessages(null) stops the chain wherever it is.
                handler.postDelayed(new CountDownTask(), intervalMs);
            }
        }
    }
}

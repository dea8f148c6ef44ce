/*
 * Static helpers that show toasts through ToastCompat and post the show onto the main looper when
 * called from another thread. Each toast is built from BaseApplication's application context. The
 * stored weak context is used only to resolve string ids in showResString. showSafely skips
 * finishing or destroyed activities and centers its toast; the other entry points clamp the
 * duration and use default placement.
 */
package com.renvozo.library.util.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.renvozo.library.application.BaseApplication;

import java.lang.ref.WeakReference;

import me.drakeet.support.toast.ToastCompat;

/**
 * Toast封装类
 */
public class ToastUtils {

    /**
     * Weak so this class does not keep the context alive. setContext replaces it only when none is
     * held or the old one was collected, so the first live context stays.
     */
    private static WeakReference<Context> contextRef;

    public static int FLAG_PRIORTY = 1;
    public static int defaultDuration = Toast.LENGTH_SHORT;

    public static void setContext(Context context) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(context);
        }
    }

    public static void show2(String text) {
        showWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        showWithDuration(text, Toast.LENGTH_LONG);
    }

    public static void showWithDuration(String text, int duration) {
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so any other value, e.g. 5 or -1, becomes
        // LENGTH_SHORT.
        if (duration < Toast.LENGTH_SHORT || duration > Toast.LENGTH_LONG) {
            duration = Toast.LENGTH_SHORT;
        }
        showOnMainThread(false, text, duration);
    }

    /**
     * Shows a centered toast, unless the given activity is finishing or destroyed.
     */
    public static void showSafely(Context context, String text) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) { // Activity closed
                return;
            }
        }
        // Stores the application context, not the activity, so showResString can still resolve
        // strings after this activity is gone.
        setContext(context.getApplicationContext());
        showOnMainThread(true, text, Toast.LENGTH_SHORT);
    }

    @UiThread
    private static void showToast(boolean isSafely, String text, int duration) {
        if (isSafely) {
            ToastCompat toast = ToastCompat.makeText(BaseApplication.getApplication(), text, duration);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            ToastCompat.makeText(BaseApplication.getApplication(), text, duration).show();
        }
    }

    private static void showOnMainThread(final boolean isSafely, final String text, final int duration) {
        // Checks the thread instead of always posting, so a main-thread caller gets the toast
        // immediately.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToast(isSafely, text, duration);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(isSafely, text, duration);
                }
            });
        }
    }

    public static void showResString(int resId) {
        // Before any setContext call there is no context to resolve the id with, so the request is
        // dropped without a toast.
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context != null) {
            show2(context.getString(resId));
        }
    }

}

/*
 * Builds a Toast, puts a SafeToastContext into its view by reflection on API 25, and wraps the
 * Toast so that duration, gravity, margin, text, show and cancel go to that inner toast. Call
 * setBadTokenListener after makeToast so the listener reaches the context set there.
 */
package com.renvozo.openad.common.util.toastcompat;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.lang.reflect.Field;

public class ToastCompat extends Toast {

    /**
     * Methods not overridden here, such as getView, act on the outer Toast from the constructor,
     * not on this one.
     */
    @NonNull
    private final Toast toast;

    public ToastCompat(Context context, @NonNull Toast toast) {
        super(context);
        this.toast = toast;
    }

    public static ToastCompat makeToast(Context context, CharSequence text, int duration) {
        // This is the inherited static Toast.makeText, so it returns a plain Toast.
        Toast toast = makeText(context, text, duration);
        setToastCompat(toast.getView(), new SafeToastContext(context, toast));
        return new ToastCompat(context, toast);
    }

    /**
     * 用于兼容7.1的系统
     */
    public static void setToastCompat(View view, Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Other API levels keep the view's own context, and any reflection failure is printed and
        // ignored.
        if (sdkInt == Build.VERSION_CODES.N_MR1) {
            try {
                Field mContext = View.class.getDeclaredField("mContext");
                mContext.setAccessible(true);
                mContext.set(view, context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        // Looks up the text and hands it to the CharSequence variant, so the result is an
        // unwrapped Toast.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @NonNull
    public ToastCompat setBadTokenListener(@NonNull BadTokenListener listener) {
        View view = toast.getView();
        Context context = view == null ? null : view.getContext();
        // This is false when the view is null or its context was never swapped, and the listener
        // is then dropped.
        if (context instanceof SafeToastContext) {
            ((SafeToastContext) context).setBadTokenListener(listener);
        }
        return this;
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public void setText(int resId) {
        toast.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }
}

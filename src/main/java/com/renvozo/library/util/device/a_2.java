package com.renvozo.library.util.device;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Device helper of the library, with the members the app calls: r() screen width and p() screen
 * height in pixels, w(px) pixels to dp, o() the device's Android ID.
 */
public final class a_2 {

    private a_2() {
    }

    private static DisplayMetrics metrics() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static int r() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int p() {
        return metrics().heightPixels;
    }

    /** Pixels to dp, rounded. */
    public static int w(int px) {
        return Math.round(px / metrics().density);
    }

    /** The Android ID of the device, "" when there is none. */
    @SuppressLint("HardwareIds")
    public static String o() {
        String id = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

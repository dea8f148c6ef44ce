package com.renvozo.library.util.device;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Device helper of the library, with the members the app calls: screen width and height in pixels,
 * pixels to dp and the device's Android ID.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    private static DisplayMetrics metrics() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Pixels to dp, rounded. */
    public static int px2dp(int px) {
        return Math.round(px / metrics().density);
    }

    /** The Android ID of the device, "" when there is none. */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

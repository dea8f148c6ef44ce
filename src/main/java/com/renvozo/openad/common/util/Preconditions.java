/*
 * Argument checks that throw on bad input and return the checked value, so they can wrap an
 * assignment inline.
 */
package com.renvozo.openad.common.util;

import android.os.Looper;
import android.text.TextUtils;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static String checkNotEmpty(String value, String errorMessage) {
        // Both null and a zero-length string fail this check.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    /** True on the main thread. */
    public static boolean assertMainThread() {
        // Only reports which thread is running; it never throws, so callers must act on the
        // result.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

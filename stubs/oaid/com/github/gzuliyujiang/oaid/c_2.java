/*
 * Stand-in for Android_CN_OAID's DeviceIdentifier (com.github.gzuliyujiang.oaid.DeviceIdentifier, not
 * served), under the shortened name the app calls it by: i(application) = register(application),
 * which the library uses to read and cache identifiers later; there are none to read here.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class c_2 {

    private static Application sApplication;

    private c_2() {
    }

    public static void i(Application application) {
        sApplication = application;
    }
}

/*
 * Stand-in for Android_CN_OAID's DeviceID (com.github.gzuliyujiang.oaid.DeviceID, not served), under
 * the shortened name the app calls it by: w(context) = supportedOAID(context), l(context, getter) =
 * getOAID(context, getter). No vendor OAID service is reachable here: OAID is not supported, and a
 * request for it ends in the getter's error call.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static boolean w(Context context) {
        return false;
    }

    public static void l(Context context, d_2 getter) {
        getter.b(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}

/* Stand-in: XXPermissions under the shortened name the app calls it by (W = with, g = isGranted, w = startPermissionActivity). */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import java.util.List;

public final class l_2 {

    private l_2() {}

    public static XXPermissions W(Context context) {
        return XXPermissions.with(context);
    }

    public static boolean g(Context context, String permission) {
        return XXPermissions.isGranted(context, permission);
    }

    public static void w(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        XXPermissions.startPermissionActivity(activity, permissions, callback);
    }
}

/*
 * Stand-in for XXPermissions (com.hjq.permissions.XXPermissions, not served): with/W(context),
 * permission/n(name), request/p(callback), isGranted, startPermissionActivity. No system dialog is
 * shown: request() reports the permissions the app already holds as granted and the others as denied;
 * startPermissionActivity opens the app's settings page and reports the state held at that moment.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds up permission names, then request sorts them by what the app holds now and reports each
 * nonempty group.
 */
public class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    protected XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions W(Context context) {
        return with(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions n(String permission) {
        return permission(permission);
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (!granted.isEmpty()) {
            callback.b(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // doNotAskAgain is always false in this stub, unlike XXPermissions, which reports true
            // when a permission has been denied for good.
            callback.a(denied, false);
        }
    }

    public void p(OnPermissionCallback callback) {
        request(callback);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
        boolean all = true;
        if (permissions != null) {
            for (String p : permissions) {
                all &= isGranted(activity, p);
            }
        }
        if (all) {
            callback.onGranted();
        } else {
            callback.a();
        }
    }
}

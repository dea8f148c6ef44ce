/*
 * Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served). The app
 * implements it under its real method names (onGranted/onDenied) and under the shortened ones
 * (b = onGranted, a = onDenied); the stand-in calls b/a, which by default hand over to onGranted/onDenied.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    default void onGranted(List<String> permissions, boolean allGranted) {}

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {}

    default void b(List<String> permissions, boolean allGranted) { onGranted(permissions, allGranted); }

    default void a(List<String> permissions, boolean doNotAskAgain) { onDenied(permissions, doNotAskAgain); }
}

/*
 * Stand-in for XXPermissions' OnPermissionPageCallback (not served): onGranted(), onDenied() and the
 * shortened a() = onDenied(), which the stand-in calls.
 */
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    default void onDenied() {}

    default void a() { onDenied(); }
}

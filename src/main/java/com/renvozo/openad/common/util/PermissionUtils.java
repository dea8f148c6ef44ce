/*
 * Checks and requests Android runtime permissions for the app's own process. Both checks treat
 * devices below API 23 as already granted, since runtime grants do not apply there.
 * requestPermission passes the request to ActivityCompat, and the result arrives in the activity's
 * permission callback with the given code.
 */
package com.renvozo.openad.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;

public class PermissionUtils {
    /**
     * 检查所需权限是否被授予
     *
     * @param permissions 所需权限
     * @return 已被授予返回true
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean hasAllPermission = true;
        // Stops at the first permission that is not granted and logs its name; an empty array
        // leaves the result true.
        for (String permission : permissions) {
            int result = context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (result != PackageManager.PERMISSION_GRANTED) {
                LogUtils.w("required permission not granted . permission = " + permission);
                hasAllPermission = false;
                break;
            }
        }

        return hasAllPermission;
    }

    /**
     * 检查权限是否已经打开
     *
     * @param context    context
     * @param permission 要检查的权限
     * @return 返回：如果已经打开返回true，否则返回false
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // Context.checkSelfPermission is called through reflection; if the lookup or the
                // call throws, the stack trace is printed and true is returned.
                Method method = Context.class.getMethod("checkSelfPermission", String.class);
                int p = ((Integer) method.invoke(context, permission)).intValue();
                return p == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通过ActivityCompat申请权限
     *
     * @param activity    activity
     * @param permissions 要申请的权限
     * @param code        申请的请求code
     */
    public static void requestPermission(Activity activity, String[] permissions, int code) {
        ActivityCompat.requestPermissions(activity, permissions, code);
    }


}

/*
 * Stand-in for CheckVersionLib's APK check (core.b_2, shortened name, not served): e(context, path)
 * tells whether path holds an APK of this app.
 */
package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class b_2 {

    public static boolean e(Context context, String path) {
        if (!new File(path).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }
}

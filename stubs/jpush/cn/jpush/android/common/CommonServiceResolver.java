/*
 * Stand-in for JPush core's CommonServiceResolver (not served): permission, package and provider
 * look-ups and MD5. Only the members the app calls. No JPush common service is present, so
 * getCommonServiceClassName gives null; the file provider is the app's own FileProvider.
 */
package cn.jpush.android.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonServiceResolver {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent parseUri(String uri, int flags) throws URISyntaxException {
        return Intent.parseUri(uri, flags);
    }

    /** The first provider the app declares that is an androidx FileProvider, or null. */
    public static ProviderInfo getFileProviderInfo(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    try {
                        if (androidx.core.content.FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                            return provider;
                        }
                    } catch (Throwable ignored) {
                        // a provider whose class is not in the app
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static String getCommonServiceClassName(Context context) {
        return null;
    }

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMd5(String text) {
        return md5(text);
    }
}

/*
 * Starts installing a downloaded APK, or hands the download URL to a browser instead. startInstall
 * is the entry point for local files and picks one of three private starters by SDK level. On 8.0
 * and later, the permission check only logs before the FileProvider path runs.
 * getInstallPermissionStatus only reports a permission code. installByWeb stands alone: it reports
 * its outcome through DownloadReporter and records the pending APK in SdkSettings when an activity
 * was started.
 */
package cn.jpush.android.download2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.common.CommonServiceResolver;
import cn.jpush.android.config.SdkSettings;
import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;

import java.io.File;
import java.lang.reflect.Method;

public class ApkInstaller {

    /**
     * Returns 0 below Android 7.0. From 7.0 on, with checkInstallSourcePermission off, it only
     * checks the manifest permission (1280 if held, 1281 if not). With the flag on, it asks the
     * package manager whether this app may install unknown sources (1286 yes, 1285 no). Android
     * 7.x with the flag on returns 0.
     */
    public static int getInstallPermissionStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!SdkSettings.checkInstallSourcePermission) {
                if (!CommonServiceResolver.hasPermission(context, "android.permission.REQUEST_INSTALL_PACKAGES")) {
                    return 1281;
                } else {
                    return 1280;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // >= android 8.0
                    boolean isAllow = false;
                    // A null context or a throwing query leaves isAllow false, so both yield 1285.
                    if (context != null) {
                        try {
                            isAllow = context.getPackageManager().canRequestPackageInstalls();
                            if (!isAllow) {
                                Logger.warn("InAppInstallApkUtils", "user not grant the permission of installing app from unknown source");
                            } else {
                                Logger.debug("InAppInstallApkUtils", "user grant the permission of installing app from unknown source");
                            }
                        } catch (Throwable e) {
                            Logger.warn("InAppInstallApkUtils", "get can request package install failed, sdk version: " + Build.VERSION.SDK_INT + ", error: " + e.getMessage());
                        }
                    }

                    if (!isAllow) {
                        return 1285;
                    } else {
                        return 1286;
                    }
                } else { // < android 8.0
                    return 0;
                }
            }
        }

        return 0;
    }

    private static Uri getApkUri(File apkFile) {
        Uri apkUri = null;

        if (apkFile != null) {
            try {
                String[] command = {"chmod", "644", apkFile.toString()};
                ProcessBuilder builder = new ProcessBuilder(command);
                Process process = builder.start();
                try {
                    process.waitFor();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag that waitFor cleared.
                    Thread.currentThread().interrupt();
                } finally {
                    process.destroy();
                }

                apkUri = Uri.fromFile(apkFile);
            } catch (Throwable e) {
                Logger.warn("InAppInstallApkUtils", "get apk uri error: " + e.getMessage());
            }
        }

        return apkUri;
    }

    /**
     * 通过浏览器安装
     */
    public static void installByWeb(Context context, String downloadUrl, String targetId, String apkName) {
        // Cleared only when both launch attempts fail or the inputs are missing. It picks the
        // reported code (1275 started, 1274 not) and whether the APK is recorded.
        boolean isInstalling = true;
        if (context != null && !TextUtils.isEmpty(downloadUrl)) {
            try {
                // Throwing routes a missing stock browser into the catch block, which falls back
                // to a generic view intent.
                if (!CommonServiceResolver.isAppInstalled(context, "com.android.browser")) {
                    Logger.info("InAppInstallApkUtils", "install apk not found com.android.browser,user will choose other browser");
                    throw new Throwable("not found com.android.browser,user will choose other browser");
                }

                Intent installIntent = new Intent();
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.setData(Uri.parse(downloadUrl));
                // Needed because the context may not be an activity.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                installIntent.putExtra("infoProvider", "JPush");

                context.startActivity(installIntent);
            } catch (Throwable throwable) {
                try {
                    // The URL is parsed into an intent with flags 0, so the system picks any
                    // handler.
                    Intent installIntent = CommonServiceResolver.parseUri(downloadUrl, 0);
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.putExtra("infoProvider", "JPush");

                    context.startActivity(installIntent);
                } catch (Throwable e) {
                    Logger.warn("InAppInstallApkUtils", "[installByWeb] start install apk fail by web" + " error:" + e.getMessage());
                    isInstalling = false;
                }
            }
        } else {
            isInstalling = false;
        }

        // Also reported, as 1274, for a null context or empty URL.
        DownloadReporter.report(targetId, isInstalling ? 1275 : 1274, context);
        if (isInstalling) {
            System.currentTimeMillis();
            SdkSettings.saveInstallingApk(context, targetId, apkName);
        }
    }

    public static boolean startInstall(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return startInstallOreo(context, apkPath);
        } if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return startInstallFileProvider(context, apkPath);
        } else {
            return startInstallLegacy(context, apkPath);
        }
    }

    private static boolean startInstallLegacy(Context context, String apkPath) {
        boolean result = false;

        try {
            // getApkUri acts as a chmod step and a gate: a null result skips the launch. The
            // intent's own URI is built from apkPath directly. Any exception yields false.
            Uri apkUri = getApkUri(new File(apkPath));
            if (apkUri != null && context != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                result = true;
            }
        } catch (Throwable e) {
            Logger.warn("InAppInstallApkUtils", "[startInstall] error, " + e.getMessage());
        }

        return result;
    }

    private static boolean startInstallFileProvider(Context context, String apkPath) {
        boolean result = false;

        if (context != null && !TextUtils.isEmpty(apkPath)) {
            try {
                // The provider comes from CommonServiceResolver; if none is found, false is
                // returned without logging.
                ProviderInfo provider = CommonServiceResolver.getFileProviderInfo(context);

                if (provider != null) {
                    String className = provider.name;
                    String authority = provider.authority;

                    // The provider's static getUriForFile(Context, String, File) is found
                    // reflectively and invoked with a null receiver. A file outside the paths the
                    // provider exposes makes it throw, which yields false.
                    Method method = Class.forName(className).getMethod("getUriForFile", Context.class, String.class, File.class);

                    Uri apkFileUri = (Uri) method.invoke(null, context, authority, new File(apkPath));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without this grant, the installer cannot open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");

                    context.startActivity(intent);
                    result = true;

                    Logger.debug("InAppInstallApkUtils", "[startInstallN] method: " + method.getName() + ", authority: " + authority + ", className: " + className);
                }
            } catch (Throwable e) {
                Logger.warn("InAppInstallApkUtils", "[startInstallN] FileProvider start install failed, error: " + e.getMessage());
            }
        }

        return result;
    }

    private static boolean startInstallOreo(Context context, String apkPath) {
        if (context != null) {
            try {
                boolean canRequest = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canRequest = context.getPackageManager().canRequestPackageInstalls();
                }

                // A missing unknown-sources permission is only logged; the FileProvider install is
                // attempted either way.
                if (!canRequest) {
                    Logger.warn("InAppInstallApkUtils", "need grand permission");
                }

                return startInstallFileProvider(context, apkPath);
            } catch (Throwable e) {
                return false;
            }
        }

        return false;
    }

}

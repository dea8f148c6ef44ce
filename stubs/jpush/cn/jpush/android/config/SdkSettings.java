/*
 * Stand-in for JPush core's SdkSettings (cn.jpush.android.config, not served): the SDK's install
 * settings. Only the members the app calls; the installing APK is only logged.
 */
package cn.jpush.android.config;

import android.content.Context;

import cn.jpush.android.helper.Logger;

public class SdkSettings {

    public static boolean checkInstallSourcePermission = false;

    public static void saveInstallingApk(Context context, String messageId, String apkName) {
        Logger.debug("SdkSettings", "installing apk " + apkName + " for " + messageId);
    }
}

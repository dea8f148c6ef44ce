/*
 * Gathers device, screen, locale and telephony facts, and keeps identifier values in static fields
 * so that each one is looked up at most once per process unless it comes back empty. The four
 * phone identifiers (Android ID, ICCID, IMEI, IMSI) share one flow: return the cached field if it
 * is non-empty; otherwise use the media controller's value when it forbids phone-state reads;
 * otherwise query the system and fall back to a random digit string that getDeviceCache persists
 * in preferences. The MAC getter follows the same shape with its own switch and a fixed fallback.
 * getCarrierInfo builds on getImsi, and the screen and dp helpers use the display metrics and
 * density.
 */
package com.renvozo.openad.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvozo.openad.common.constant.CarrierType;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.bean.MtCustomController;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class DeviceUtils {

    /**
     * Empty or null means not yet resolved, so a controller that returns an empty value is asked
     * again on the next call.
     */
    private static String sAndroidId;
    private static String sMacValue;
    private static String sIccId;
    private static String sUserAgent;
    private static String sImeiValue;
    private static String sImsiValue;

    private DeviceUtils() {
    }

    /**
     * 将dp单位的数字转化为px格式的int数
     */

    public static int dip2px(float dpValue) {
        // Density comes from the globally held application context. Adding 0.5 before truncating
        // rounds positive results to the nearest pixel, e.g. 10dp at density 2.75 gives 27.5 + 0.5
        // = 28.
        final float scale = MeituAdManager.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Synchronized on the class lock together with the other identifier getters, so concurrent
     * first calls resolve and store the value once.
     */
    public static synchronized String getAndroidId(@NonNull Context context) {
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }
        MtCustomController controller = MeituAdManager.getMediaController();
        // When phone-state use is disallowed, the controller's value is cached and returned as is,
        // even if null, with no system lookup and no local fallback.
        if (controller != null && !controller.canUsePhoneState()) {
            sAndroidId = controller.getAndroidId();
            return sAndroidId;
        }

        // An empty result from the settings provider falls through to a 16-digit random ID stored
        // under "device_android_id", so the same value survives restarts until app data is
        // cleared.
        sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = getDeviceCache(context, "device_android_id", 16);
        }
        LogUtils.d("[DeviceUtils], getAndroidId=" + sAndroidId);
        // Only this return maps null to an empty string; the controller branch above can still
        // return null.
        return sAndroidId == null ? "" : sAndroidId;
    }

    public static int getBootDuration() {
        // Whole seconds since boot, truncated; elapsedRealtime also counts time spent in deep
        // sleep.
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    /**
     * Classifies by the leading five digits of the IMSI: an empty IMSI or any exception gives
     * UNKNOWN, and an unmatched prefix gives OTHER. Because getImsi can substitute a random
     * 15-digit string, such a value is classified like a real one and almost always lands in
     * OTHER.
     */
    public static CarrierType getCarrierInfo(Context context) {
        try {

            String imsi = getImsi(context);
            if (TextUtils.isEmpty(imsi)) {
                return CarrierType.UNKNOWN;
            }
            if (imsi.startsWith("46000")
                    || imsi.startsWith("46002")
                    || imsi.startsWith("46007")) {
                return CarrierType.CMCC;
            } else if (imsi.startsWith("46001")
                    || imsi.startsWith("46006")) {
                return CarrierType.CUCC;
            } else if (imsi.startsWith("46003")
                    || imsi.startsWith("46005")) {
                return CarrierType.CTCC;
            } else {
                return CarrierType.OTHER;
            }
        } catch (Exception ignore) {
            return CarrierType.UNKNOWN;
        }
    }

    public static String getDefaultTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the standard-time short name (daylight saving is not applied); its exact form
        // depends on the locale's zone data.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the value stored under the key; on first use it generates length random decimal
     * digits, saves them and returns them. If saving throws, the fresh value is still returned,
     * but the next call generates a different one.
     */
    private static String getDeviceCache(Context context, String key, int length) {
        String id = PreferenceUtils.getPrefString(context, key, "");
        try {
            if (TextUtils.isEmpty(id)) {
                Random random = new Random();
                StringBuilder sb = new StringBuilder();
                String chars = "0123456789";
                for (int i = 0; i < length; i++) {
                    sb.append(chars.charAt(random.nextInt(chars.length())));
                }
                id = sb.toString();
                PreferenceUtils.setPrefString(context, key, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The ICCID is the SIM serial number when READ_PHONE_STATE is granted. A missing permission, a
     * null TelephonyManager, an exception or an empty result all fall back to a 20-digit cached
     * random value under "device_iccid".
     */
    public static synchronized String getIccId(@NonNull Context context) {
        if (!TextUtils.isEmpty(sIccId)) {
            return sIccId;
        }
        MtCustomController controller = MeituAdManager.getMediaController();
        if (controller != null && !controller.canUsePhoneState()) {
            sIccId = controller.getIccId();
            return sIccId;
        }

        String iccId = "";

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyMgr != null) {
                    // On newer platform levels this call can throw SecurityException even with the
                    // permission; the catch below turns that into the fallback.
                    iccId = mTelephonyMgr.getSimSerialNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(iccId)) {
            iccId = getDeviceCache(context, "device_iccid", 20);
        }
        sIccId = iccId;
        LogUtils.d("[DeviceUtils], getIccId=" + sIccId);
        return sIccId;
    }

    /**
     * Same flow as getIccId, using the device ID and a 15-digit fallback under "device_imei".
     */
    public static synchronized String getImeiValue(Context context) {
        if (!TextUtils.isEmpty(sImeiValue)) {
            return sImeiValue;
        }
        MtCustomController controller = MeituAdManager.getMediaController();
        if (controller != null && !controller.canUsePhoneState()) {
            sImeiValue = controller.getImei();
            return sImeiValue;
        }

        String imeiStr = "";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imeiStr = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(imeiStr)) {
            imeiStr = getDeviceCache(context, "device_imei", 15);
        }
        sImeiValue = imeiStr;
        LogUtils.d("[DeviceUtils], getImeiValue=" + sImeiValue);
        // The local equals the field that was just set.
        return imeiStr;
    }

    /**
     * Same flow as getIccId, using the subscriber ID and a 15-digit fallback under "device_imsi".
     * getCarrierInfo reads the prefix of this value.
     */
    public static synchronized String getImsi(Context context) {
        if (!TextUtils.isEmpty(sImsiValue)) {
            return sImsiValue;
        }
        MtCustomController controller = MeituAdManager.getMediaController();
        if (controller != null && !controller.canUsePhoneState()) {
            sImsiValue = controller.getImsi();
            return sImsiValue;
        }
        String imsi = "";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imsi = telephonyManager.getSubscriberId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(imsi)) {
            imsi = getDeviceCache(context, "device_imsi", 15);
        }
        sImsiValue = imsi;
        LogUtils.d("[DeviceUtils], getImsi=" + sImsiValue);
        return imsi;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Returns only the lowercase language code, such as "en", without the region.
        return locale.getLanguage();
    }

    /**
     * The controller is consulted through canUseMacAddress, a switch separate from the phone-state
     * one. The source is chosen by API level: WifiInfo below M, the wlan0 sysfs file on API 23,
     * and NetUtils from 24 on.
     */
    public static synchronized String getMacValue(Context context) {
        if (!TextUtils.isEmpty(sMacValue)) {
            return sMacValue;
        }
        MtCustomController controller = MeituAdManager.getMediaController();
        if (controller != null && !controller.canUseMacAddress()) {
            sMacValue = controller.getMacAddress();
            return sMacValue;
        }
        String macAddress = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    // If getConnectionInfo returns null, the resulting NullPointerException is
                    // caught by the generic catch and the MAC stays null.
                    macAddress = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (Build.VERSION.SDK_INT < 24) {
            Process pp = null;
            LineNumberReader input = null;
            try {
                // Runs a shell command and keeps its first output line, trimmed; an IOException
                // leaves macAddress null.
                pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                input = new LineNumberReader(ir);
                String line = "";
                // The loop ends after the first non-null line, or at once if the first read
                // returns null.
                while (line != null) {
                    line = input.readLine();
                    if (line != null) {
                        macAddress = line.trim();
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader and the child process are released in finally, so the process is
                // destroyed even when reading fails.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignore) {
                    }
                }
                if (pp != null) {
                    pp.destroy();
                }
            }

        } else {
            macAddress = NetUtils.getMacAddress();
        }

        if (TextUtils.isEmpty(macAddress)) {
            // An empty result from any source becomes this fixed address, so this path always
            // caches and returns a non-empty string.
            macAddress = "02:00:00:00:00:00";
        }
        sMacValue = macAddress;
        LogUtils.d("[DeviceUtils], getMac=" + sMacValue);
        return sMacValue;
    }

    public static int getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the longer side in pixels regardless of orientation; a 1080x2340 display gives 2340
     * in both portrait and landscape. getScreenWidth returns the shorter side.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        return w > h ? w : h;
    }

    public static int getScreenHeightDp(Context context) {
        // Converted by px2dip, e.g. 2340px at density 3.0 gives 780.
        return px2dip(getScreenHeight(context));
    }

    /**
     * @return 当前屏幕方向
     */

    public static int getScreenOrientation(Context context) {
        // One of the Configuration orientation constants (portrait, landscape or undefined).
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        return w > h ? h : w;
    }

    public static int getScreenWidthDp(Context context) {
        return px2dip(getScreenWidth(context));
    }

    /**
     * 获取系统编译时间，单位为秒
     */

    public static long getSystemCompileTime() {
        // Build.TIME is in milliseconds since the epoch; integer division drops the remainder.
        return Build.TIME / 1000;
    }

    /**
     * The WebView default agent is used from API 17; the http.agent system property is used below
     * that or when that call throws. A null result is stored, but since the check uses isEmpty,
     * the lookup runs again on the next call.
     */
    public static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }

        String agent;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                agent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                agent = System.getProperty("http.agent");
            }
        } else {
            agent = System.getProperty("http.agent");
        }

        sUserAgent = agent;
        LogUtils.d("[DeviceUtils], getUserAgent=" + sUserAgent);
        return sUserAgent;
    }

    /**
     * 是否拥有某个权限
     */
    public static boolean isPermissionEnable(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // If checkPermission throws, result stays 0, which is the value of PERMISSION_GRANTED, so
        // the method returns true.
        int result = 0;
        try {
            result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        } catch (Exception e) {
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断机器是否有root权限
     * 只是简单的检测常见的su文件的位置，不一定准确
     *
     * @return true:可能有root权限 false:可能没有root权限
     */
    public static boolean isRoot(Context context) {
        // 需要有SD卡写权限
        if (!isPermissionEnable(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without the storage permission the su check is skipped and false is returned, even
            // if su is present.
            return false;
        }

        File suPath2 = new File("/system/bin/su");
        File suPath3 = new File("/system/xbin/su");

        // Only these two locations are checked.
        return suPath2.exists() || suPath3.exists();
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pw != null) {
                return pw.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing PowerManager or a failing call is treated as the screen being on.
        return true;
    }

    // 判断是否为tablet
    public static boolean isTabletDevice(Context context) {
        // Masks the size bits of screenLayout: large and xlarge count as tablets, small and normal
        // do not.
        return ((context.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 将px值转换为dip或dp值
     */

    public static int px2dip(int pxValue) {
        final float scale = MeituAdManager.getApplicationContext().getResources().getDisplayMetrics().density;
        // The inverse of dip2px with the same rounding, e.g. 1080px at density 2.625 gives 411.43
        // + 0.5, truncated to 411.
        return (int) (pxValue / scale + 0.5f);
    }

}

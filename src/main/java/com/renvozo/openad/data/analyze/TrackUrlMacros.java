/*
 * Rewrites tracking URLs by substituting double-underscore macros such as __IMEI__ with values.
 * initValues computes device values once and caches them in static fields. fillMacros fills
 * device, time, request and ad values and then removes every macro left over. replaceTimestamp,
 * replaceDpResult and stripMacros are narrower steps. TrackUrlReporter calls these three in that
 * order for each URL.
 */
package com.renvozo.openad.data.analyze;

import android.text.TextUtils;

import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.common.util.EncryptUtils;
import com.renvozo.openad.data.MeituAdManager;
import com.renvozo.openad.data.SdkContext;
import com.renvozo.openad.data.internal.SdkSettings;

public class TrackUrlMacros {

    private static final String MACRO_OS = "__OS__";
    private static final String MACRO_IMEI = "__IMEI__";
    private static final String MACRO_MAC = "__MAC__";
    private static final String MACRO_ANDROID_ID = "__ANDROIDID__";
    private static final String MACRO_TERM = "__TERM__";
    private static final String MACRO_TIMESTAMP = "__TIMESTAMP__";
    private static final String MACRO_DP_RESULT = "__DP_RESULT__";
    private static final String MACRO_UA = "__UA__";
    private static final String MACRO_TS = "__TS__";
    private static final String MACRO_REQUEST_ID = "__REQUESTID__";
    private static final String MACRO_ADID = "__ADID__";
    private static final String MACRO_IDEA_ID = "__IDEAID__";
    private static final String MACRO_IP = "__IP__";
    /**
     * Non-greedy, so "__A__x__B__" loses both macros and becomes "x"; any text wrapped in double
     * underscores is removed, not only the names listed here.
     */
    private static final String MACRO_PATTERN = "__(.*?)__";

    private static String osValue;
    private static String imeiHash;
    private static String macHash;
    private static String androidIdHash;
    private static String userAgentEncoded;
    private static String deviceModel;

    /**
     * Once true, initValues returns at once, so the cached device values are never recomputed for
     * the life of the process.
     */
    public static boolean initialized = false;

    public static String stripMacros(String url) {
        if (TextUtils.isEmpty(url)) return url;
        return url.replaceAll(MACRO_PATTERN, "");
    }

    /**
     * Replaces every occurrence; with step 42, "t=__TIMESTAMP__" becomes "t=42".
     */
    public static String replaceTimestamp(String url, int step) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace(MACRO_TIMESTAMP, "" + step);
    }

    public static String fillMacros(String url, String requestId, String adId) {
        if (TextUtils.isEmpty(url)) return url;
        initValues();
        // Seconds since the epoch, used for both __TIMESTAMP__ and __TS__ so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String remoteIp = SdkSettings.getInstance(SdkContext.getInstance().getContext()).getRemoteIp();
        // An empty device value leaves its macro in place, but the final replaceAll strips any
        // leftover macro, so an empty IMEI hash ends as an empty value. adId fills both __ADID__
        // and __IDEAID__.
        return url.replace(MACRO_OS, (TextUtils.isEmpty(osValue) ? MACRO_OS : osValue))
                .replace(MACRO_IMEI, (TextUtils.isEmpty(imeiHash) ? MACRO_IMEI : imeiHash))
                .replace(MACRO_MAC, (TextUtils.isEmpty(macHash) ? MACRO_MAC : macHash))
                .replace(MACRO_ANDROID_ID, (TextUtils.isEmpty(androidIdHash) ? MACRO_ANDROID_ID : androidIdHash))
                .replace(MACRO_UA, (TextUtils.isEmpty(userAgentEncoded) ? MACRO_UA : userAgentEncoded))
                .replace(MACRO_TIMESTAMP, timestamp)
                .replace(MACRO_TERM, TextUtils.isEmpty(deviceModel) ? MACRO_TERM : deviceModel)
                .replace(MACRO_TS, timestamp)
                .replace(MACRO_REQUEST_ID, requestId)
                .replace(MACRO_ADID, adId)
                .replace(MACRO_IDEA_ID, adId)
                .replace(MACRO_IP, TextUtils.isEmpty(remoteIp) ? MACRO_IP : remoteIp)
                .replaceAll(MACRO_PATTERN, "");
    }

    /**
     * Success maps to "0" and failure to "1".
     */
    public static String replaceDpResult(String url, boolean success) {
        if (TextUtils.isEmpty(url)) return url;
        return url.replace(MACRO_DP_RESULT, success ? "0" : "1");
    }

    /**
     * The IMEI, Android id and MAC values are MD5-hashed before use, and the User-Agent is
     * URL-encoded so it can sit inside a query string.
     */
    public static void initValues() {
        if (initialized) return;
        osValue = "0";
        imeiHash = EncryptUtils.generateMD5(DeviceUtils.getImeiValue(SdkContext.getInstance().getContext()));
        androidIdHash = EncryptUtils.generateMD5(DeviceUtils.getAndroidId(SdkContext.getInstance().getContext()));
        String userAgent = DeviceUtils.getUserAgent(SdkContext.getInstance().getContext());
        userAgentEncoded = EncryptUtils.urlEncode(userAgent);
        String model = DeviceUtils.getDeviceModel();
        if (!TextUtils.isEmpty(model)) {
            // Spaces are removed so the model is a single URL token; "AB 12" becomes "AB12".
            deviceModel = model.replace(" ", "");
        }

        // The MAC is read through a different application context from the other lookups.
        String macValue = DeviceUtils.getMacValue(MeituAdManager.getApplicationContext());
        if (!TextUtils.isEmpty(macValue)) {
            // Normalised before hashing, so "aa:bb:cc:dd:ee:ff" is hashed as "AABBCCDDEEFF"
            // whatever case or separators the device reports.
            macValue = macValue.toUpperCase();
            macValue = macValue.replace(":", "");
        }
        macHash = EncryptUtils.generateMD5(macValue);
        initialized = true;
    }
}

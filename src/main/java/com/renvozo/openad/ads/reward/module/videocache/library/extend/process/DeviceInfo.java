/*
 * Static readers of facts about the device and app: Build fields, the app's version name and the
 * list of codecs it can decode, where 264 and 265 denote H.264 and H.265.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.CodecSupport;

/**
 * Device facts sent with the strategy request.
 */
public class DeviceInfo {
    public static final int CODEC_H264 = 264;
    public static final int CODEC_H265 = 265;

    /**
     * H.264 always; H.265 when a HEVC decoder is present.
     */
    public static int[] getSupportedCodecs(Context context) {
        CodecSupport hevc = CodecSupport.getHevcCodecs();
        // For example, CodecSupport listing one HEVC decoder name gives {264, 265}, while a null
        // result or an empty list gives {264}.
        boolean hasHevc = hevc != null && hevc.codecNames != null && !hevc.codecNames.isEmpty();
        return hasHevc ? new int[]{CODEC_H264, CODEC_H265} : new int[]{CODEC_H264};
    }

    public static String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

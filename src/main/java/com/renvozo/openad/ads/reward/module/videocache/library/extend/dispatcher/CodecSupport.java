/*
 * Finds the names of the device's decoders for a video MIME type by walking MediaCodecList, and
 * keeps three lazily built results: AVC decoders, HEVC decoders, and HEVC decoders that accept a
 * 1080-line frame. Each getter probes once on first use and returns the cached object afterwards;
 * the static fields are set without locking.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import com.renvozo.openad.common.util.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CodecSupport {
    /**
     * Names of matching decoders; empty when none match, when the API level is below 16, or when
     * probing threw before any were added.
     */
    public Set<String> codecNames = new HashSet<>();

    private static CodecSupport avcCodecs = null;
    private static CodecSupport hevcCodecs = null;
    private static CodecSupport hevc1080pCodecs = null;

    private static final String TAG = "MediaCodec";

    /**
     * Below API 16 the result is empty. From API 21 the regular codec list is scanned, skipping
     * encoders and codecs that lack the MIME type. From API 16 to 20 only the plain check runs, so
     * the 1080p result stays empty there. Any exception is printed, and whatever was gathered so
     * far is returned.
     */
    private static CodecSupport probeCodecs(String mimeType, boolean check1080p) {
        CodecSupport result = new CodecSupport();
        LogUtils.d(TAG, "CodecCaps init : mimeType=" + mimeType + ",is1080p=" + check1080p);
        if (Build.VERSION.SDK_INT < 16) {
            LogUtils.w(TAG, "android.os.Build.VERSION is less than 16");
            return result;
        }
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
                for (MediaCodecInfo info : infos) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    String[] supportedTypes = info.getSupportedTypes();
                    if (supportedTypes == null || !Arrays.asList(supportedTypes).contains(mimeType)) {
                        continue;
                    }
                    // A codec passes the 1080p check only if its supported heights include 1080
                    // and it accepts a frame 1080 tall at the chosen width.
                    if (check1080p) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = info.getCapabilitiesForType(mimeType).getVideoCapabilities();
                        Range<Integer> heights = videoCapabilities.getSupportedHeights();
                        if(heights != null){
                            LogUtils.i(TAG,heights.toString());
                        }else{
                            LogUtils.w(TAG,"codec " + info.getName() + " => supportedHeights is null");
                        }
                        if (heights == null || !heights.contains(1080)) {
                            continue;
                        }
                        Range<Integer> any1080pWidths = videoCapabilities.getSupportedWidthsFor(1080);
                        // The width is 1920, capped by the widest width allowed at height 1080: an
                        // upper bound of 4096 gives 1920, one of 1280 gives 1280, and anything
                        // below 1080 rejects the codec.
                        int widthFor1080p = (1920 <= any1080pWidths.getUpper()) ? 1920 : any1080pWidths.getUpper();
                        if (widthFor1080p < 1080 || !videoCapabilities.isSizeSupported(widthFor1080p, 1080)) {
                            LogUtils.w(TAG,"videoCapabilities not Supported ! codec " + info.getName() + " => widthFor1080p=" + widthFor1080p + ",widthesFor1080p=" + any1080pWidths);
                            continue;
                        }
                        LogUtils.i(TAG, "name:" + info.getName() + ", caps:" + Arrays.toString(info.getSupportedTypes()));
                        result.codecNames.add(info.getName());
                    } else {
                        LogUtils.w(TAG, "name:" + info.getName() + ", caps:" + Arrays.toString(info.getSupportedTypes()));
                        result.codecNames.add(info.getName());
                    }
                }
            } else if (!check1080p) {
                int count = MediaCodecList.getCodecCount();
                for (int i = 0; i < count; i++) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder()) {
                        continue;
                    }
                    if (Arrays.asList(info.getSupportedTypes()).contains(mimeType)) {
                        LogUtils.i(TAG, "name:" + info.getName() + ", caps:" + Arrays.toString(info.getSupportedTypes()));
                        result.codecNames.add(info.getName());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtils.w(TAG, "init Result: " + result);
        }
        return result;
    }

    public static CodecSupport getAvcCodecs() {
        if (avcCodecs == null) {
            avcCodecs = probeCodecs("video/avc", false);
        }
        return avcCodecs;
    }

    public static CodecSupport getHevcCodecs() {
        if (hevcCodecs == null) {
            hevcCodecs = probeCodecs("video/hevc", false);
        }

        return hevcCodecs;
    }

    public static CodecSupport getHevc1080pCodecs() {
        if (hevc1080pCodecs == null) {
            hevc1080pCodecs = probeCodecs("video/hevc", true);
        }

        return hevc1080pCodecs;
    }

    @Override
    public String toString() {
        return "codecNames:" + codecNames;
    }
}

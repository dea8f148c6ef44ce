/*
 * Holds constants: the URL scheme prefix, the stat and strategy endpoints chosen by a debug flag,
 * codec names compared case-insensitively, and a database file name.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend;

public class VideoCodecConfig {

    public static final String SCHEME = "MTDT";


    private static final String STAT_URL = "https://stat.analytics.example/ronghe_stat/video.json";
    private static final String PRE_STAT_URL = "http://pre.stat.analytics.example/ronghe_stat/video.json";

    public static String getStatUrl(boolean isDebug) {
        return isDebug ? PRE_STAT_URL : STAT_URL;
    }

    private static final String STRATEGY_URL = "https://strategy.app.analytics.example/multirate/strategy";
    private static final String PRE_STRATEGY_URL = "http://prestrategy.platform.example/multirate/strategy";

    public static String getStrategyUrl(boolean isDebug) {
        return isDebug ? PRE_STRATEGY_URL : STRATEGY_URL;
    }

    public static final String CODEC_H264 = "H264";
    public static final String CODEC_H265 = "H265";

    /**
     * Case-insensitive, so "h264" matches; a null codec returns false.
     */
    public static boolean isH264(String codec) {
        return CODEC_H264.equalsIgnoreCase(codec);
    }


    public static boolean isH265(String codec) {
        return CODEC_H265.equalsIgnoreCase(codec);
    }

    public static final String DB_NAME = "chaos.db";

}

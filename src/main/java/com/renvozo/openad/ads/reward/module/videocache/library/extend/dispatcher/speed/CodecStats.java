/*
 * Contract for recording codec use and download speed samples, and for reading per-codec levels
 * and a maximum resolution; StatsRecord holds one speed sample.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed;

public interface CodecStats {

    int getCount();

    void recordCodec(String codec, String codecName);

    void recordSpeed(int speed, long timeConsume);

    int[] getCodecLevels(String codecName);

    int getMaxResolution();

    class StatsRecord {
        long timestamp;
        long duration;
        int speed;
    }

}

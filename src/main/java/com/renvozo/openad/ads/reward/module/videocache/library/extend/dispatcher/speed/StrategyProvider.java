/*
 * Lazily creates one shared StrategyImpl and one SpeedTracker with double-checked locking on the
 * class. The volatile fields make a fully built instance visible to other threads, so every caller
 * gets the same object.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed;

public class StrategyProvider {
    private static volatile VideoStrategy strategy;
    private static volatile CodecStats codecStats;

    public static VideoStrategy getStrategy() {
        if (strategy == null) {
            synchronized (StrategyProvider.class) {
                if (strategy == null) {
                    strategy = new StrategyImpl();
                }
            }
        }
        return strategy;
    }

    public static CodecStats getCodecStats() {
        if (codecStats == null) {
            synchronized (StrategyProvider.class) {
                if (codecStats == null) {
                    codecStats = new SpeedTracker();
                }
            }
        }
        return codecStats;
    }

}

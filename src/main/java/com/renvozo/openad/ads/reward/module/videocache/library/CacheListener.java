package com.renvozo.openad.ads.reward.module.videocache.library;

/**
 * Listener for caching progress
 */
public interface CacheListener {
    /**
     * 开始缓存
     */
    void onStart();

    /**
     * @param meta cache metadata
     */
    void onAvailable(CacheMetadata meta);
}

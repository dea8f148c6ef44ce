/*
 * Declares the video cache operations: listener registration, cache checks, preloading, proxy url
 * lookup and eviction.
 */
package com.renvozo.openad.ads.reward.module.videocache.proxy;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy.PlayRequest;

/**
 * 定义视频缓存
 **/
public interface VideoCacheProxy {

    void registerListener(CacheListener listener, String url);

    boolean isCached(String url);

    void unregisterListener(CacheListener listener, String url);

    void preload(PlayRequest playRequest);

    /**
     * The parameter is a different type with the same simple name as this interface, so it is
     * fully qualified.
     */
    String getProxyUrl(com.renvozo.openad.ads.reward.module.videocache.VideoCacheProxy videoCacheSource);

    void evict(PlayRequest playRequest);
}

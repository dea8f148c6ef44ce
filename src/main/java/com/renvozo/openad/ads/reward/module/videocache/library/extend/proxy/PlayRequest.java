/*
 * Holds the inputs for one resolvePlayUrl call. The original URL is used when the play URL is
 * empty. The cache key becomes the stats video id. An optional CacheListener decides whether the
 * proxy attaches a listener, and a duration is also carried. Only the two URLs come from the
 * constructor; cacheKey and listener stay null until set.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;

public class PlayRequest {
    private String        cacheKey;
    private String        originalUrl;
    private String        playUrl;
    private long          duration;
    private CacheListener listener;
    public PlayRequest(String originalUrl, String playUrl) {
        this.originalUrl = originalUrl;
        this.playUrl = playUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public long getDuration() {
        return duration;
    }

    public CacheListener getListener() {
        return listener;
    }
}

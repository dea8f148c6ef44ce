package com.danikula.videocache;

/**
 * Listener of one cached video: onCacheAvailable gets the cache progress, onCacheError a download
 * failure.
 */
public interface CacheListener {

    void onCacheAvailable(CacheInfo cacheInfo);

    void onCacheError();
}

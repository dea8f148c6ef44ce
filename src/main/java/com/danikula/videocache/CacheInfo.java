package com.danikula.videocache;

import java.io.File;

/**
 * Cache progress of one video handed to CacheListener.onCacheAvailable: the cache file, the bytes in
 * the cache and the whole length (-1 while unknown).
 */
public class CacheInfo {

    private final File file;
    private final String url;
    private final long cachedBytes;
    private final long totalBytes;

    public CacheInfo(File file, String url, long cachedBytes, long totalBytes) {
        this.file = file;
        this.url = url;
        this.cachedBytes = cachedBytes;
        this.totalBytes = totalBytes;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}

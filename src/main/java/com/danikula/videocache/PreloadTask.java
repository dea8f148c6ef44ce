package com.danikula.videocache;

/**
 * Preload task handed to HttpProxyCacheServer.preload: the video URL, an optional listener, the
 * number of bytes to load ahead, a duration limit (-1 for none), a priority and the number of tries.
 */
public class PreloadTask {

    final String url;
    CacheListener listener;
    long maxBytes = -1;
    int durationLimit = -1;
    int priority;
    int retries = 1;

    public PreloadTask(String url) {
        this.url = url;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public void setDurationLimit(int durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
}

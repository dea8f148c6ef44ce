/*
 * Describes one preload job: its URL, headers, byte limit, timeout, priority and a cancel flag
 * that PreloadLimiter checks on every write.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.util.HashMap;

/**
 * 预加载配置项
 */
public class PreloadConfig {
    /**
     * Priorities control scheduling in TaskQueue. Low waits until nothing is running and the
     * active count is zero, normal waits only until nothing is running, and high starts at once.
     */
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_HIGH = 2;


    /**
     * Sentinels. TaskQueue.enqueue replaces a limit or timeout of exactly 0 with strategy
     * defaults, while PreloadLimiter ignores any limit or timeout that is not positive.
     */
    public static final int UNSET = -1;
    public static final int NONE = 0;

    private String url;
    private HashMap<String, String> headers;

    private int limit = NONE;
    private int timeout = UNSET;
    private int priority = PRIORITY_LOW;

    private boolean cancelled;

    public PreloadConfig(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getLimit() {
        return limit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }
}

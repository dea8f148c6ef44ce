/*
 * Shared limits and timeout defaults for the connection classes.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

public class ConnectionConstants {
    public static final int MAX_CONNECTIONS = 20;
    public static final int MAX_RETRY_COUNT = 5;
    public static final int MAX_REDIRECTS = 5;
    public static final int MAX_BUFFER_SIZE = 64;
    /**
     * Timeouts are in milliseconds; the cache defaults replace non-positive values in
     * CacheHttpConnection, and the other two seed HttpHelper.RequestParams.
     */
    public static final int DEFAULT_CACHE_CONNECT_TIMEOUT = 3000;
    public static final int DEFAULT_CACHE_READ_TIMEOUT = 5000;

    public static final int DEFAULT_CONNECT_TIMEOUT = 1200;
    public static final int DEFAULT_READ_TIMEOUT = 1000;
}

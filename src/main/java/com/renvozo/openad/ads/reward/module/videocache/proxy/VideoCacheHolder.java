/*
 * Keeps one lazily built proxy controller for the process, and can shut it down so that a later
 * call builds a fresh one.
 */
package com.renvozo.openad.ads.reward.module.videocache.proxy;

import android.content.Context;

import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.JavaHttpConnectionFactory;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.SdkContext;

import java.io.File;

/**
 * 视频缓存代理,保证单例
 **/
public class VideoCacheHolder {

    private static volatile ProxyController instance;
    private static final boolean logEnabled = LogUtils.isEnabled;

    /**
     * Double-checked locking on the volatile field builds the controller only once. The context
     * and folder passed on later calls are ignored until release clears the field.
     */
    public static ProxyController getInstance(Context context, File cacheDirectory) {
        if (instance == null) {
            synchronized (VideoCacheHolder.class) {
                if (instance == null) {
                    createCache(context, cacheDirectory);
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    private static void createCache(Context context, File cacheDirectory) {
        // The cache manager is initialised with the SDK context before the controller is built
        // from the caller's context and folder, with a maximum cache count of 3.
        CacheManager.initWithTag(SdkContext.getInstance().getContext(), new JavaHttpConnectionFactory(
                SdkContext.getInstance().getContext()), "null");
        instance = new ProxyController.Builder(context)
                .cacheDirectory(cacheDirectory)
                .maxCacheCount(3)
                .build();
    }
}

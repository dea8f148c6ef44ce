/*
 * Keeps one VideoCacheProxy per original video URL in a map, creating entries lazily when a play
 * path or a preload is requested. Each new entry gets its play URL rewritten by a
 * DefaultVideoCacheProxy dispatcher, which also does preloading, eviction, listener registration
 * and cache checks. deletePlayedVideoFile evicts the file and drops the entry, so a later request
 * builds a fresh one.
 */
package com.renvozo.openad.ads.reward.module.videocache;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.proxy.DefaultVideoCacheProxy;
import com.renvozo.openad.common.util.LogUtils;

import java.util.HashMap;

public class VideoCacheManager {
    private static final String TAG = "VideoCacheManager";
    /**
     * Filled on the first getInstance call from InstanceHolder, whose manager is built when that
     * holder class is first used.
     */
    private static VideoCacheManager instance;
    /**
     * Keyed by the original URL, not by the rewritten play URL.
     */
    private HashMap<String, VideoCacheProxy> cacheMap = new HashMap<>();
    private com.renvozo.openad.ads.reward.module.videocache.proxy.VideoCacheProxy cacheDispatcher; // 缓存转换器
    private static final boolean DEBUG = LogUtils.isEnabled;

    private VideoCacheManager() {
        cacheDispatcher = new DefaultVideoCacheProxy();
    }

    private static class InstanceHolder {
        static VideoCacheManager instance = new VideoCacheManager();
    }

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }


    /**
     * 根据url创建缓存实例
     */
    private VideoCacheProxy createCacheInstance(String url) {
        // Returns null for an empty URL; both callers reject empty URLs first, so stored entries
        // come from non-empty URLs.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The entry starts with the original URL; the dispatcher derives the play URL from it, and
        // updateUrl then overwrites the stored one.
        VideoCacheProxy cacheInstance = new VideoCacheProxy(url);
        String dispatcherUrl = cacheDispatcher.getProxyUrl(cacheInstance);
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] [videocache] initVideoCacheInstance(), originUrl:" + url + " ,dispatchUrl:" + dispatcherUrl);
        }
        cacheInstance.updateUrl(dispatcherUrl);
        return cacheInstance;
    }

    /**
     * 获取本地url路径
     *
     * @param url url
     * @return dispatch url, or empty string
     */
    public String getPlayerPath2(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The first call for a URL creates and stores the entry; later calls reuse it without
        // asking the dispatcher again.
        VideoCacheProxy cacheInstance = cacheMap.get(url);
        if (cacheInstance == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] [videocache] getPlayerPath(), cacheInstance is null ,will create it.");
            }
            cacheInstance = createCacheInstance(url);
            cacheMap.put(url, cacheInstance);
        }
        // Yields an empty string when the entry has no PlayRequest or the dispatcher gave an empty
        // play URL, so callers must treat empty as no path.
        if (cacheInstance.getProxy() != null && !TextUtils.isEmpty(cacheInstance.getProxy().getPlayUrl())) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] [videocache] getPlayerPath(), returned getDispatchUrl." + cacheInstance.getProxy().getPlayUrl());
            }
            return cacheInstance.getProxy().getPlayUrl();
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] [videocache] getPlayerPath.");
            }
        }
        return "";
    }

    /**
     * 预下载
     */
    public void startPreDownload2(String url, CacheListener cacheListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Shares the entry with getPlayerPath2, so preload and playback use the same PlayRequest.
        VideoCacheProxy cacheInstance = cacheMap.get(url);
        if (cacheInstance == null) {
            cacheInstance = createCacheInstance(url);
            cacheMap.put(url, cacheInstance);
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] [videocache] startPreDownload(), create new cacheInstance");
            }
        }
        // The given listener is registered here. Preload is then started on the
        // cached proxy.
        cacheDispatcher.registerListener(cacheListener, url);
        cacheDispatcher.preload(cacheInstance.getProxy());
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] [videocache] startPreDownload.");
        }
    }

    /**
     * 删除已播放的视频文件
     *
     * @param url // 视频地址
     */
    public void deletePlayedVideoFile(String url) {
        if (TextUtils.isEmpty(url) || null == cacheDispatcher) {
            return;
        }
        VideoCacheProxy cacheInstance = cacheMap.get(url);
        if (cacheInstance != null) {
            // Evicts through the entry's PlayRequest; for a URL with no entry nothing is evicted.
            cacheDispatcher.evict(cacheInstance.getProxy());
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] [videocache] deleted PlayedVideoFile.");
            }
            // Removing the entry makes the next lookup create a new one and ask the dispatcher for
            // a fresh play URL.
            cacheMap.remove(url);
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] [videocache] deletePlayedVideoFile.");
        }
    }

    public void setCacheListener(String url, CacheListener cacheListener) {
        if (cacheDispatcher != null) {
            cacheDispatcher.registerListener(cacheListener, url);
        }
    }

    public boolean isCached(String url) {
        if (cacheDispatcher != null) {
            // Queries by the original URL directly, so the answer does not depend on a map entry.
            return cacheDispatcher.isCached(url);
        }
        return false;
    }

}

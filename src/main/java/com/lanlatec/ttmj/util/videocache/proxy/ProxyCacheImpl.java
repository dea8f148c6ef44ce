/*
 * Implements ProxyCache by forwarding each call to the shared proxy cache server from
 * ProxyCacheFactory, with the cache directory placed under the external storage root. Every method
 * fetches the server through getProxyServer. When no server is available, the method does nothing
 * or returns "" or false, and the next call tries to obtain one again.
 */
package com.lanlatec.ttmj.util.videocache.proxy;

import android.text.TextUtils;

import com.danikula.videocache.ProxyStatus;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.PreloadTask;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.chaos.player.PlayerSource;
import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.app.util.Logger;
import com.lanlatec.app.util.StoragePaths;
import com.lanlatec.ttmj.util.videocache.CacheInstance;

import java.io.File;

import files.DirUtils;

/**
 *   代理缓存引用类
 */
public class ProxyCacheImpl implements ProxyCache {

    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final boolean DEBUG = Logger.enabled;
    /**
     * 512 * 1024 * 1024 = 536870912 bytes, used as the byte limit of each preload task.
     */
    private static final int MAX_CACHE_SIZE = 512 * 1024 * 1024;

    /**
     * Stays null until the factory returns a server, which makes each getProxyServer call retry.
     */
    private HttpProxyCacheServer proxyServer;

    public ProxyCacheImpl() {
        getProxyServer();
    }

    private HttpProxyCacheServer getProxyServer() {
        if (proxyServer == null) {
            // Built by string concatenation, so the path is never null. The directory is created
            // before the factory uses it.
            String path = StoragePaths.getExternalRoot()
                    + File.separator + StringDecoder.decode(new byte[]{}, new byte[]{});
            if (DEBUG) {
                Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + path);
            }
            if (path != null) {
                DirUtils.ensureDir(path);
                proxyServer = ProxyCacheFactory.getProxy(
                        BaseApplication.getApplication(), new File(path));
            }
        }
        return proxyServer;
    }

    /**
     * 构造代理播放url
     *
     * @param cacheInstance 源
     * @return 返回地址
     */
    @Override
    public String buildProxyUrl(final CacheInstance cacheInstance) {
        if (cacheInstance == null
                || cacheInstance.getConfig() == null
                || cacheInstance.getDataSource() == null
                || getProxyServer() == null) {
            return "";
        }

        // The config's prepareSource combines the application context, the server and the source
        // into the URL that the manager dispatches onto the source.
        return cacheInstance.getConfig().prepareSource(
                BaseApplication.getApplication(),
                getProxyServer(),
                cacheInstance.getDataSource()
        );
    }

    /**
     * 释放媒资指定缓存数据
     *
     * @param dataSource 源
     */
    @Override
    public void release(final PlayerSource dataSource) {
        if (dataSource != null
                && !TextUtils.isEmpty(dataSource.getOriginalUrl()) &&getProxyServer() != null) {

            // The server is keyed by the original URL, the same key that preload uses.
            getProxyServer().release(dataSource.getOriginalUrl(),true);
        }
    }

    /**
     * 视频的预加载
     * @param dataSource 源
     */
    @Override
    public void preload(final PlayerSource dataSource) {
        if (dataSource == null || TextUtils.isEmpty(dataSource.getOriginalUrl())) {
            return;
        }
        // The task carries a null listener, so no callbacks are made. It has the byte cap above, a
        // duration limit of -1, priority 2 and up to 5 retries.
        PreloadTask task = new PreloadTask(dataSource.getOriginalUrl());
        task.setListener(null);
        task.setMaxBytes(MAX_CACHE_SIZE);
        task.setDurationLimit(-1);
        task.setPriority(2);
        task.setRetries(5);
        // The count of pending preloads is read only for the debug log.
        if (DEBUG && getProxyServer() != null) {
            ProxyStatus status = getProxyServer().getStatus();
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + status.pendingPreloads
                    + StringDecoder.decode(new byte[]{}, new byte[]{}) + dataSource.getOriginalUrl());
        }
        if (getProxyServer() != null) {
            getProxyServer().preload(task);
        }
    }

    /**
     * 获取代理地址
     * @param originUrl 原地址
     * @return 代理地址
     */
    @Override
    public String getProxyUrl(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        if (getProxyServer() != null) {
            return getProxyServer().getProxyUrl(originUrl);
        }
        return "";
    }

    /**
     * 注销监听器
     *
     * @param listener 监听器
     */
    @Override
    public void unregisterAllListeners(CacheListener listener) {
        if (getProxyServer() != null) {
            // The single-argument overload removes this listener from every URL.
            // unregisterListener removes it from one URL only.
            getProxyServer().unregisterCacheListener(listener);
        }
    }

    /**
     * 判断是否已缓存
     * @param originUrl 原地址
     * @return 是否已缓存
     */
    @Override
    public boolean isCached(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return false;
        }
        if (getProxyServer() != null) {
            return getProxyServer().isCached(originUrl);
        } else {
            return false;
        }
    }

    /**
     * 注销缓存监听器
     * @param listener 监听器
     * @param originUrl 原地址
     */
    @Override
    public void unregisterListener(CacheListener listener, String originUrl) {
        if ( getProxyServer() != null) {
            getProxyServer().unregisterCacheListener(listener, originUrl);
        }
    }

    /**
     * 注册缓存监听器
     *
     * @param listener  监听器
     * @param originUrl 原始地址
     */
    @Override
    public void registerListener(CacheListener listener, String originUrl) {
        if ( getProxyServer() != null) {
            getProxyServer().registerCacheListener(listener, originUrl);
        }
    }
}

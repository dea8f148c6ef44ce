/*
 * Maps original video URLs to CacheInstance records and proxy URLs, and moves cache work onto one
 * background handler thread. submitUrl posts the URL as a message. The handler then runs
 * startCaching, which creates and stores a record (its proxy URL already dispatched onto the
 * source) and asks the proxy to preload. getCachedUrl returns the stored URL when a record exists.
 * Otherwise it queues uncached URLs and returns a proxy URL at once. The record map is the state
 * shared between caller threads and the handler thread.
 */
package com.lanlatec.ttmj.util.videocache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.danikula.videocache.CacheListener;
import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.app.util.Logger;
import com.lanlatec.ttmj.util.videocache.proxy.ProxyCache;
import com.lanlatec.ttmj.util.videocache.proxy.ProxyCacheImpl;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频缓存、代理地址、策略与管理
 */
public class ProxyCacheManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final boolean DEBUG = Logger.enabled;

    private static ProxyCacheManager instance;

    /**
     * Keyed by the original URL. It is filled on the handler thread in startCaching and read or
     * removed from the calling thread in getCachedUrl and releaseCache, which the concurrent map
     * permits.
     */
    private final ConcurrentHashMap<String, CacheInstance> cacheInstances = new ConcurrentHashMap<>(8);
    /**
     * Constructing the implementation already tries to obtain the shared proxy server.
     */
    private final ProxyCache proxy = new ProxyCacheImpl();
    private static final int MSG_CACHE = 1;
    private HandlerThread handlerThread;
    private ManagerHandler handler;

    /**
     * Returns an empty string instead of null for empty input, so getCachedUrl never hands back
     * null from this path.
     */
    private String getProxyUrl(final String originUrl) {
        if (proxy == null || TextUtils.isEmpty(originUrl)) {
            return "";
        }

        return proxy.getProxyUrl(originUrl);
    }

    private ProxyCacheManager() {
        initHandler();
    }

    public static ProxyCacheManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    private static class SingletonHolder {
        static ProxyCacheManager instance = new ProxyCacheManager();
    }

    /**
     * Runs from the constructor and again at the start of every submitUrl, so a handler exists
     * before each send. The thread is created and started once under a class lock, and the handler
     * is then built once on its looper.
     */
    private void initHandler() {
        if (Logger.enabled) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (handlerThread == null) {
            synchronized (ProxyCacheImpl.class) {
                if (handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    handlerThread.start();
                }
            }
        }
        if (handler == null && handlerThread != null) {
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the handler is never built on a null looper.
            handler = new ManagerHandler(handlerThread.getLooper());
        }
    }

    /**
     * 创建片源并分发代理地址
     * @param originUrl 原始地址
     * @return 源
     */
    private CacheInstance createCacheInstance(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }
        CacheInstance instance = new CacheInstance(originUrl);
        // The proxy URL comes from the instance's config and source. Dispatching it stores it on
        // the source, which is where getCachedUrl reads it later.
        final String cachedUrl = proxy.buildProxyUrl(instance);
        if (DEBUG) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{})
                    + originUrl + StringDecoder.decode(new byte[]{}, new byte[]{}) + cachedUrl);
        }
        instance.dispatch(cachedUrl);
        return instance;
    }

    /**
     * 开始缓存-建立缓存记录
     * @param originUrl 原始地址
     */
    private void startCaching(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        if (DEBUG) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Only the first submission of a URL creates a record. A repeated submission reuses the
        // record but still triggers another preload below.
        CacheInstance instance = cacheInstances.get(originUrl);
        if (instance == null) {
            instance = createCacheInstance(originUrl);
            cacheInstances.put(originUrl, instance);
            if (DEBUG) {
                Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        proxy.preload(instance.getDataSource());
        if (DEBUG) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + originUrl);
        }
    }

    /**
     * 释放指定地址的缓存
     * @param originUrl 地址
     */
    public void releaseCache(final String originUrl) {
        if (TextUtils.isEmpty(originUrl) || proxy == null) {
            return;
        }
        // Once the record is removed, the next getCachedUrl for this URL takes the no-record
        // branch and resubmits the URL if the proxy reports it as not cached.
        CacheInstance instance = cacheInstances.get(originUrl);
        if (instance != null) {
            proxy.release(instance.getDataSource());
            if (DEBUG) {
                Logger.verbose(TAG,
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            cacheInstances.remove(originUrl);
        }
        if (DEBUG) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * 获取缓存重定向的地址
     * @param originUrl 原地址
     * @return 拦截过的地址
     */
    public String getCachedUrl(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        // Example: on the first call for URL A there is no record and A is not cached, so A is
        // queued and its proxy URL is returned directly. After the handler has run startCaching, a
        // later call finds the record and returns the URL stored on its source.
        CacheInstance instance = cacheInstances.get(originUrl);
        if (instance == null) {
            if (DEBUG) {
                Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // The proxy URL is computed right away, so the caller gets an address before the
            // queued startCaching has created the record.
            if (proxy != null && !proxy.isCached(originUrl)) {
                submitUrl(originUrl);
            }
            return getProxyUrl(originUrl);
        }

        // A record whose source is missing, or whose stored URL is empty (for example because
        // buildProxyUrl returned ""), yields an empty string rather than falling back to
        // getProxyUrl.
        if (instance.getDataSource() == null
                || TextUtils.isEmpty(instance.getDataSource().getCacheUrl())) {
            if (DEBUG) {
                Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return "";
        }

        if (DEBUG) {
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, new byte[]{})
                    + instance.getDataSource().getCacheUrl());
        }

        return instance.getDataSource().getCacheUrl();
    }

    /**
     * 判断文件是否已缓存
     * @param originUrl 地址
     * @return true 已缓存 false 未缓存
     */
    public boolean isCached(final String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return false;
        }
        if (proxy != null) {
            return proxy.isCached(originUrl);
        }
        return false;
    }

    /**
     * 注册指定视频的缓存监听
     * @param l 缓存监听器
     * @param originUrl 地址
     */
    public void registerCacheListener(final CacheListener l, final String originUrl) {
        if (!TextUtils.isEmpty(originUrl) && proxy != null) {
            proxy.registerListener(l, originUrl);
        }
    }

    /**
     * 提交URL进缓存服务缓存
     * @param originUrl 原地址
     */
    public void submitUrl(final String originUrl) {
        // Runs before the empty check so that handler is set up. The actual caching happens later
        // on the handler thread, so this method returns immediately.
        initHandler();
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_CACHE;
        msg.obj = originUrl;

        handler.sendMessage(msg);
    }

    /**
     * 注销缓存监听
     * @param listener 监听
     */
    public void clearCacheListeners(final CacheListener listener) {
        if (proxy == null) {
            return;
        }
        proxy.unregisterAllListeners(listener);
    }

    /**
     * 注销缓存监听
     * @param l 监听
     * @param originUrl 原地址
     */
    public void unregisterCacheListener(final CacheListener l, final String originUrl) {
        if (!TextUtils.isEmpty(originUrl) && proxy != null) {
            proxy.unregisterListener(l, originUrl);
        }
    }

    /**
     * Bound to the handler thread's looper, so every startCaching call runs one after another on
     * that single thread.
     */
    private class ManagerHandler extends Handler {
        public ManagerHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.what == MSG_CACHE) {
                Object obj = msg.obj;
                // Messages whose object is not a String are ignored.
                if (obj != null && obj instanceof String) {
                    ProxyCacheManager.this.startCaching((String) obj);
                }
            }
        }
    }
}

package com.lanlatec.ttmj.util.videocache.proxy;

import com.danikula.videocache.CacheListener;
import com.renvozo.chaos.player.PlayerSource;
import com.lanlatec.ttmj.util.videocache.CacheInstance;

/**
 * 封装缓存服务常用API
 */
public interface ProxyCache {

    /**
     * 构造代理播放url
     * @param cacheInstance 源
     * @return 返回地址
     */
    String buildProxyUrl(CacheInstance cacheInstance);

    /**
     * 释放媒资指定缓存数据
     * @param dataSource 源
     */
    void release(PlayerSource dataSource);

    /**
     * 预加载
     * @param dataSource 源
     */
    void preload(PlayerSource dataSource);

    /**
     * 获取代理地址
     * @param originUrl 原地址
     * @return 代理地址
     */
    String getProxyUrl(String originUrl);

    /**
     * 注销监听器
     * @param listener 监听器
     */
    void unregisterAllListeners(CacheListener listener);

    /**
     * 判断是否已缓存
     * @param originUrl 原地址
     * @return 是否已缓存
     */
    boolean isCached(String originUrl);

    /**
     * 注销缓存监听器
     * @param listener 监听器
     * @param originUrl 原地址
     */
    void unregisterListener(CacheListener listener, String originUrl);

    /**
     * 注册缓存监听器
     * @param listener 监听器
     * @param originUrl 原始地址
     */
    void registerListener(CacheListener listener, String originUrl);
}

package com.renvozo.openad.ads.reward.module.videocache.library.storage;

import com.renvozo.openad.ads.reward.module.videocache.library.SourceInfo;

/**
 * Contract for {@link SourceInfo} cache.
 */
public interface SourceInfoCache {

    /**
     * 获取这个url的元数据.
     *
     * @param url url
     * @return 元数据，如果没有则返回null
     */
    SourceInfo get(String url);

    /**
     * 清除所有元数据.
     */
    void clear();

    /**
     * 存入一个元数据.
     *
     * @param url        url
     * @param sourceInfo sourceInfo
     */
    void put(String url, SourceInfo sourceInfo);

    /**
     * 释放.
     */
    void release();

    /**
     * 删除一个元数据.
     *
     * @param cacheKey cacheKey
     */
    void remove(String cacheKey);
}

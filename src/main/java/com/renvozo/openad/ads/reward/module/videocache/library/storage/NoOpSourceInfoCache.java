/*
 * Stores nothing, so every URL looks uncached to callers, and release or clear have no effect.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.storage;

import com.renvozo.openad.ads.reward.module.videocache.library.SourceInfo;

/**
 * No op implementation of {@link SourceInfoCache}.
 */
public class NoOpSourceInfoCache implements SourceInfoCache {

    /**
     * Returns null every time, even right after put.
     */
    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }

    @Override
    public void release() {

    }

    @Override
    public void remove(String url) {

    }

}

/*
 * Defines a byte store for proxied content. It can be read at an offset, grown by appending plain
 * bytes or slice-tagged chunks, closed, and marked complete; MemoryCache is an in-memory
 * implementation.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import com.renvozo.openad.ads.reward.module.videocache.library.file.FileSlice;

/**
 * Cache for proxy.
 */
public interface CacheStorage {

    int length2() throws ProxyCacheException2;

    int read2(byte[] bytes, long offset, int length) throws ProxyCacheException2;

    boolean appendChunk(FileSlice slice, int size, byte[] bytes, int length) throws ProxyCacheException2;

    boolean append(byte[] bytes, int length);

    void close() throws ProxyCacheException2;

    /**
     * 设置完成
     */
    void complete2() throws ProxyCacheException2;

    /**
     * 是否完成
     */
    boolean isCompleted();
}

/*
 * Keeps the cached bytes in one volatile array that each append replaces with a longer copy.
 * Readers therefore see either the whole old array or the whole new array.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import com.renvozo.openad.ads.reward.module.videocache.library.file.FileSlice;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * In-memory cache.
 */
public class MemoryCache implements CacheStorage {

    private volatile byte[] data;
    private volatile boolean completed;

    public MemoryCache() {
        this(new byte[0]);
    }

    public MemoryCache(byte[] data) {
        this.data = Preconditions2.checkNotNull(data);
    }

    @Override
    public int length2() {
        return data.length;
    }

    @Override
    public int read2(byte[] buffer, long offset, int length) {
        // An offset at or past the end reports end of data with -1.
        if (offset >= data.length) {
            return -1;
        }

        if (offset > Integer.MAX_VALUE) {
            // now memory cache just support integer offset
            throw new IllegalArgumentException("Too long offset for memory cache " + offset);
        }

        // Reads through a local snapshot, so a concurrent append that swaps data cannot change the
        // bounds mid-read. For example, length 10, offset 4 and a request of 8 returns 6.
        byte[] current = data;
        return new ByteArrayInputStream(current, (int) offset, current.length - (int) offset).read(buffer, 0, length);
    }

    @Override
    public boolean appendChunk(FileSlice slice, int offset, byte[] buffer, int length) {
        // The slice and offset are not used, and the bytes always go to the end of the array.
        return append(buffer, length);
    }

    @Override
    public boolean append(byte[] buffer, int length) {
        Preconditions2.checkNotNull(data);
        Preconditions2.checkArgument(length >= 0 && length <= buffer.length);
        byte[] newData = Arrays.copyOf(data, data.length + length);
        System.arraycopy(buffer, 0, newData, data.length, length);
        data = newData;
        return true;
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public void complete2() {
        completed = true;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

}

package com.danikula.videocache;

import java.io.File;

/**
 * Cache progress of one video handed to e_2.i: the cache file, d() bytes in the cache, e() the
 * whole length (-1 while unknown).
 */
public class f_2 {

    private final File file;
    private final String url;
    private final long cachedBytes;
    private final long totalBytes;

    public f_2(File file, String url, long cachedBytes, long totalBytes) {
        this.file = file;
        this.url = url;
        this.cachedBytes = cachedBytes;
        this.totalBytes = totalBytes;
    }

    public File a() {
        return file;
    }

    public String b() {
        return url;
    }

    public long d() {
        return cachedBytes;
    }

    public long e() {
        return totalBytes;
    }
}

package com.danikula.videocache;

/**
 * Listener of one cached video (CacheListener): i gets the cache progress, r a download failure.
 */
public interface e_2 {

    void i(f_2 cacheInfo);

    void r();
}

/*
 * Declares a sink that reports its size, offset and completion state, and that takes written byte
 * ranges followed by a flush.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.IOException;

public interface CacheSink {

    /**
     * Returns sink size
     */
    int getSize();

    boolean isCompleted();

    int getOffset();

    /**
     * Writes length bytes of data starting at index offset; callers call flush2 afterwards to push
     * out what was written.
     */
    void write2(byte[] data, int offset, int length) throws ProxyCacheStreamException2, IOException;

    void flush2() throws IOException;
}

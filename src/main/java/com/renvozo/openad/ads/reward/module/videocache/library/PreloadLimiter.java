/*
 * Acts as a sink that discards preloaded bytes and only counts them. It stops the transfer by
 * throwing ProxyCacheStreamException2 once the config is cancelled, its byte limit is reached, or
 * its timeout has passed since construction.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class PreloadLimiter implements CacheSink {

    private PreloadConfig request;
    private int bytesWritten;
    private long startTime = -1;

    public PreloadLimiter(PreloadConfig request) {
        this.request = request;
        this.bytesWritten = 0;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void flush2() {

    }

    @Override
    public void write2(byte[] bytes, int offset, int length) throws ProxyCacheStreamException2 {
        // Counts before checking. With a 524288-byte limit and 8192-byte writes, the 64th write
        // throws.
        bytesWritten += length;

        if (request.isCancelled()) {
            throw new ProxyCacheStreamException2("pre load is cancelled");
        }

        if (request.getLimit() > 0
                && bytesWritten >= request.getLimit()) {
            throw new ProxyCacheStreamException2("pre load complete");
        }

        if (request.getTimeout() > 0
                && System.currentTimeMillis() - startTime >= request.getTimeout()) {
            throw new ProxyCacheStreamException2("pre load timeOut");
        }
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public int getOffset() {
        // Offset and size both report the byte limit.
        return request.getLimit();
    }

    @Override
    public int getSize() {
        return request.getLimit();
    }
}

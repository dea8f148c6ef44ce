/*
 * respond writes an HTTP status line and headers, then streams the body from request.rangeStart.
 * isCacheable returns true for every request, so the body comes from respondWithCache. That method
 * attaches to the cache slice covering the position and polls it until bytes are available. It
 * copies them through cache.read2 into the sink and advances until the source length is reached. A
 * byte counter and a flag are shared by all responses of one writer and choose how long each poll
 * sleeps. shutdown closes the cache and clears the pooled connection.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.text.TextUtils;

import com.evdezo.HttpRanges;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.file.FileSlice;
import com.renvozo.openad.ads.reward.module.videocache.library.file.SliceFileCache;
import com.renvozo.openad.common.util.LogUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes proxy responses, either from the slice cache or directly from the source.
 */
class ProxyResponseWriter {

    /**
     * 512 << 10 = 524288 bytes (512 KiB) of slice reads; once the total passes this, waits use
     * BUSY_SLEEP_MS.
     */
    private static final int FLOW_LIMIT = 512 << 10;
    private static final int IDLE_SLEEP_MS = 50;
    private static final int BUSY_SLEEP_MS = 200;

    private final SliceFileCache cache;
    private final HttpUrlSource source;

    /**
     * Never reset here: once set, flowLimited stays true for this writer and every later response
     * it serves.
     */
    private volatile boolean flowLimited = false;
    private final AtomicInteger sumReadBytes = new AtomicInteger();

    public ProxyResponseWriter(HttpUrlSource source, SliceFileCache cache) {
        this.cache = cache;
        this.source = source;
    }

    private void respondWithCache(CacheSink sink, long position) throws ProxyCacheException2 {
        FileSlice slice = cache.getSlice((int) position);
        if (slice != null) {
            slice.onRequestAttach(sink.isCompleted());
            if (LogUtils.isEnabled) {
                LogUtils.i("[videocache] responseWithCache, offset=" + position + ",end:" + slice.getEnd() + ",limit:" + slice.getLimit() + ", source.length()=" + source.length());
            }
        } else {
            if (LogUtils.isEnabled) {
                LogUtils.i("[videocache] responseWithCache, offset=" + position + " no slice ! source.length()=" + source.length());
            }
        }

        try {
            byte[] buffer = new byte[8192];
            while (slice != null) {

                // When a completed slice ends before the source length, the cache is asked again
                // for the slice at this position. If it returns another object, the old slice is
                // detached and the new one attached, so exactly one slice is held at a time.
                if (slice.isCompleted()) {
                    if (slice.getEnd() != source.length()) {
                        FileSlice newSlice = cache.getSlice((int) position);
                        if (newSlice != slice) {
                            LogUtils.i("[videocache] responseWithCache, offset=" + position + " , newSlice!=slice, slice=" + slice + ",newSlice=" + newSlice + ",isPreLoad?" + sink.isCompleted());
                            slice.onRequestDetach(true, sink.isCompleted());

                            slice = newSlice;
                            if (slice != null) {
                                slice.onRequestAttach(sink.isCompleted());
                            }
                        }
                    }
                }

                // No slice covers the position, so the body stops here; the headers are already
                // sent and flush2 still runs.
                if (slice == null) {
                    break;
                }

                int readBytes = 0;
                // A slice read of 0 means the data is not there yet, so the loop polls with a
                // sleep. An interrupt ends the response with the interrupt status kept.
                do {
                    readBytes = slice.read((int) position, 8192);
                    if (readBytes == 0) {
                        // 读取阻塞，等待
                        try {
                            Thread.sleep(flowLimited ? BUSY_SLEEP_MS : IDLE_SLEEP_MS);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                } while (readBytes == 0);

                // continue goes back to the slice check, where a completed slice can be swapped
                // for the one that follows it.
                if (readBytes == -1) {
                    // EOF
                    if (LogUtils.isEnabled) {
                        LogUtils.w("[videocache] responseWithCache readBytes is EOF !");
                    }
                    continue;
                } else if (readBytes == -2) {
                    if (LogUtils.isEnabled) {
                        LogUtils.w("[videocache] responseWithCache readBytes is error or closed !");
                    }

                    break;
                }

                // With full 8192-byte reads, 64 reads total exactly 524288, which is not over the
                // limit. The 65th read brings the total to 532480 and sets flowLimited.
                if (!flowLimited) {
                    sumReadBytes.addAndGet(readBytes);
                    if (sumReadBytes.get() > FLOW_LIMIT) {
                        flowLimited = true;
                    }
                }

                // The count returned by slice.read bounds how many bytes read2 copies from
                // position into buffer.
                int readCount = cache.read2(buffer, position, readBytes);
                // Nothing is written and position stays put, so the next pass retries the same
                // offset.
                if (readCount == -1) {
                    // EOF
                    if (LogUtils.isEnabled) {
                        LogUtils.w("[videocache] responseWithCache readBytes is EOF !");
                    }

                } else if (readCount == -2 || readCount == -3) { // 读取异常 或者 Closed
                    if (LogUtils.isEnabled) {
                        LogUtils.w("[videocache] responseWithCache readBytes is error or closed !");
                    }
                    break;
                } else {
                    sink.write2(buffer, 0, readCount);
                    // Position advances only by the bytes actually written, and it drives both the
                    // slice lookup and the end check.
                    position += readCount; // Increment byte counter for next slice
                    if (position >= source.length()) { // We reach end of stream
                        break;
                    }
                }
            }

            if (LogUtils.isEnabled) {
                LogUtils.w("[videocache] responseWithCache  has writed all!");
            }
            // Reached after every break. The interrupt return skips this flush, but the finally
            // block still detaches the slice.
            sink.flush2();
        } catch (Throwable e) {
            LogUtils.w("[videocache] " + e);
        } finally {
            if (slice != null) {
                slice.onRequestDetach(sink.isCompleted(), sink.isCompleted());
            }
        }
    }

    private boolean isCacheable(ProxyRequest request) {
        return true;
    }

    /**
     * Length comes from the cache when the cache is complete, otherwise from the source. With
     * length 1000 and a partial request from 200, this gives Content-Length 800 and Content-Range
     * bytes 200-999/1000. A negative length leaves out both headers.
     */
    private String buildResponseHeaders(ProxyRequest request) throws ProxyCacheException2 {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);

        int length = cache.isCompleted() ? cache.length2() : source.length();
        boolean lengthKnown = length >= 0;

        long contentLength = request.partial ? length - request.rangeStart : length;

        boolean addRange = lengthKnown && request.partial;

        return HttpRanges.Builder.buildHeaders(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT" : "HTTP/1.1 200 OK",
                lengthKnown ? String.format(Locale.US, "Content-Length: %d", contentLength) : "",
                addRange ? String.format(Locale.US, "Content-Range: bytes %d-%d/%d", request.rangeStart, length - 1, length) : "",
                mimeKnown ? String.format(Locale.getDefault(), "Content-Type: %s", mime) : "");

    }

    /**
     * Reads through a copy built from the shared source, opened at the requested position, until
     * read returns -1. The copy is closed even when a read or write throws.
     */
    private void respondWithSource(CacheSink sink, long position) throws ProxyCacheException2, IOException {
        HttpUrlSource newSourceNoCache = new HttpUrlSource(source);
        try {
            newSourceNoCache.open2((int) position, -1);
            byte[] buffer = new byte[8192];
            int readBytes;
            while ((readBytes = newSourceNoCache.read((int) position, buffer, buffer.length)) != -1) {
                sink.write2(buffer, 0, readBytes);
                position += readBytes;
            }
            sink.flush2();
        } finally {
            newSourceNoCache.close();
        }
    }

    public PlayStatsCallback getCacheInfo() {
        if (source != null) {
            return source.getStatsListener();
        }

        return null;
    }

    public void handleRequest(CacheListener listener) {
        cache.attachDispatcher(listener, source.getUrl());
    }

    /**
     * Headers are built and written first, as UTF-8 bytes. An error from buildResponseHeaders is
     * thrown before anything reaches the sink.
     */
    public void respond(ProxyRequest request, CacheSink sink) throws ProxyCacheException2, IOException {
        String responseHeaders = buildResponseHeaders(request);
        byte[] headerBytes = responseHeaders.getBytes("UTF-8");
        sink.write2(headerBytes, 0, headerBytes.length);

        long offset = request.rangeStart;
        if (isCacheable(request)) {
            respondWithCache(sink, offset);
        } else {
            respondWithSource(sink, offset);
        }
    }

    public SourceInfo getSourceInfo() {
        if (null != source) {
            return source.getSourceInfo();
        }
        return null;
    }

    /**
     * The cache is closed first. If close throws ProxyCacheException2, the exception is printed
     * and the pooled connection is left in place. Otherwise replaceConnection(null) disconnects
     * the pooled connection and empties its slot.
     */
    public void shutdown() {
        try {
            cache.close();
            source.getConnectionPool().replaceConnection(null);
        } catch (ProxyCacheException2 e) {
            e.printStackTrace();
        }
    }
}

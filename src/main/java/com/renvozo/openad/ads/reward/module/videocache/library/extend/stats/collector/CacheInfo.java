/*
 * Collects the cache figures of one play session from PlayStatsCallback events into volatile
 * fields that other threads read through the getters. Progress events set the file size and
 * status, each chunk read adds to cachedBytes and moves position, and warnings, exceptions and
 * network loss set error. status follows the latest of these events, and callbacks this collector
 * does not need are left empty.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector;

import java.net.InetAddress;
import java.util.List;

/**
 * Cache state of one play session (CacheManager keeps one per play url): what the source reports
 * while the proxy downloads — file size, bytes cached, the last read position, completion and
 * errors.
 */
public class CacheInfo implements PlayStatsCallback {
    public static final String STATUS_IDLE = "idle";
    public static final String STATUS_DOWNLOADING = "downloading";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_ERROR = "error";

    private volatile String resolvedUrl;
    /**
     * Stays -1 until onDownloadProgress reports a positive size.
     */
    private volatile int fileSize = -1;
    /**
     * Running total of readBytes over every shouldReport call.
     */
    private volatile long cachedBytes;
    private volatile int position;
    private volatile boolean completed;
    private volatile int errorCode;
    private volatile boolean error;
    private volatile String status = STATUS_IDLE;

    public void setResolvedUrl(String url) {
        this.resolvedUrl = url;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public int getPosition() {
        return position;
    }

    public boolean hasError() {
        return error;
    }

    @Override
    public void onPrepared() {
    }

    /**
     * position is the file size when known; state 0 = fresh download, 1 = cache complete,
     * 2 = resumed or already on disk.
     */
    @Override
    public void onDownloadProgress(int position, int state) {
        // A position of zero or less keeps the previous size, so -1 survives until a real size
        // arrives.
        if (position > 0) {
            fileSize = position;
        }
        // State values other than 0, 1 or 2 leave the status unchanged.
        if (state == 1) {
            completed = true;
            status = STATUS_COMPLETED;
        } else if (state == 0 || state == 2) {
            status = STATUS_DOWNLOADING;
        }
    }

    @Override
    public void onWarning(int offset, String message) {
        error = true;
        status = STATUS_ERROR;
    }

    @Override
    public void onUrlResolved(String url) {
    }

    @Override
    public void onInfoReceived(String width, String height) {
    }

    @Override
    public void onConnected(String url, List<InetAddress> ipList, int offset, String cdn, int responseCode, long costTime) {
        // Only codes other than 200 and 206 are stored, and a later success does not clear a
        // stored code.
        if (responseCode != 200 && responseCode != 206) {
            errorCode = responseCode;
        }
    }

    @Override
    public void onException(Throwable ex) {
        error = true;
        status = STATUS_ERROR;
    }

    @Override
    public void onExceptionWithTag(Throwable ex, String tag) {
        // The tag is dropped, so a tagged exception is handled like onException.
        onException(ex);
    }

    /**
     * Called for every chunk read from the source: offset, byte count, read time.
     */
    @Override
    public boolean shouldReport(int offset, int readBytes, long duration) {
        // For example, offset 1000 with 500 bytes read moves position to 1500 and adds 500 to
        // cachedBytes; this collector always returns false.
        cachedBytes += readBytes;
        position = offset + readBytes;
        return false;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onStatusChanged(int operation, int statusCode) {
        // Only operation 2 stores its status code; all other operations are ignored.
        if (operation == 2) {
            errorCode = statusCode;
        }
    }

    @Override
    public void onRetry(String url) {
    }

    @Override
    public void onNetworkUnavailable() {
        error = true;
        status = STATUS_ERROR;
    }
}

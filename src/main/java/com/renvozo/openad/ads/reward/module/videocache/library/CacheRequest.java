/*
 * Holds per-request download settings shared by segmented cache requests: the dispatcher for the
 * current URL, the headers, whether byte ranges are supported, and a per-read buffer size and
 * total size limit. The buffer size is clamped against a default from the strategy, and
 * renewDispatcher allows one switch to a backup URL after a failed status.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.ChaosDispatcher;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.DispatchListener;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.common.util.LogUtils;

import java.util.Map;

/**
 * 用于存储缓存请求的数据，供缓存分段请求时候使用
 */
public class CacheRequest {

    public static final int DEFAULT_BUFFER_SIZE = 2 * 1024 * 1024;
    private ChaosDispatcher dispatcher;
    private boolean renewed = false;

    /**
     * For both this field and sizeLimit, -1 is sticky: once it is set, the setters ignore any
     * later value.
     */
    private volatile int bufferSize = 0;
    private volatile int sizeLimit = 0;
    private Map<String, String> headers = null;

    private int configBufferSize = 0;
    private boolean rangeSupported;

    public CacheRequest(boolean rangeSupported) {
        this.rangeSupported = rangeSupported;
    }

    private int loadConfigBufferSize() {
        // Caches the strategy value only once it is nonzero, so a zero result is read again on the
        // next call. Any value that is not positive yields the 2 MiB default.
        if (configBufferSize == 0) {
            configBufferSize = (int) StrategyProvider.getStrategy().getDefaultBytesDownloadOnce();
        }
        return configBufferSize <= 0 ? DEFAULT_BUFFER_SIZE : configBufferSize;
    }

    public synchronized ChaosDispatcher renewDispatcher(int statusCode, String originalUrl) {
        // Only the first call that finds request info marks the request renewed. Later calls then
        // return null, even when that first call produced no backup URL.
        if (!renewed) {
            DispatchListener requestInfo = ChaosDispatcher.getRequestInfo(originalUrl);
            if (requestInfo == null) {
                return null;
            }

            renewed = true;
            String backupUrl = ChaosDispatcher.getRedispatchUrl(statusCode, originalUrl, requestInfo);
            if (LogUtils.isEnabled) LogUtils.d("renewDispather " + originalUrl + " " + backupUrl);
            if (!TextUtils.isEmpty(backupUrl)) {
                createDispatcher(backupUrl);
                return dispatcher;
            }
        }
        return null;
    }

    public void setBufferSize(int size) {
        if (this.bufferSize == -1) {
            return;
        }
        this.bufferSize = size;
    }

    public void createDispatcher(String url) {
        dispatcher = new ChaosDispatcher(CacheManager.getInstance().getAppContext(), url);
    }

    public void setHeaders(Map<String, String> sendHeader) {
        headers = sendHeader;
    }

    public boolean isRangeSupported() {
        return rangeSupported;
    }

    public ChaosDispatcher getDispatcher() {
        return dispatcher;
    }

    public boolean isSizeLimitReached(int bytesWritten) {
        // Only a positive limit counts. For example, a limit of 1000 with 1000 bytes written
        // returns true, while a limit of 0 or -1 never does.
        if (sizeLimit != 0 && sizeLimit != -1 && sizeLimit > 0 && bytesWritten >= sizeLimit) {
            return true;
        }
        return false;
    }

    public int getBufferSize() {
        // Returns the set size only when it lies in (0, configured]. For example, with a
        // configured size of 2 MiB, a set size of 3 MiB yields 2 MiB.
        if (this.bufferSize == 0 || this.bufferSize == -1 || this.bufferSize <= 0
                || this.bufferSize > loadConfigBufferSize()) {
            return loadConfigBufferSize();
        }
        return this.bufferSize;
    }

    public void setSizeLimit(int size) {
        if (this.sizeLimit == -1) {
            return;
        }
        this.sizeLimit = size;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

}

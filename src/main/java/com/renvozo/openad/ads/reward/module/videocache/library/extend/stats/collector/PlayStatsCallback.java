/*
 * Declares the callbacks a stats collector receives over a playback, from preparation and
 * connection through progress, warnings and exceptions to finish. shouldReport decides per media
 * time and type whether to report.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector;

import java.net.InetAddress;
import java.util.List;

public interface PlayStatsCallback {
    /**
     * Report type codes; DefaultProxyPlayer records TYPE_ERROR through PlayerLog.record.
     */
    int TYPE_PLAY = 1;
    int TYPE_CACHE = 2;
    int TYPE_ERROR = 3;

    void onPrepared();
    void onDownloadProgress(int position, int cachePercentage);
    void onWarning(int type, String message);
    void onUrlResolved(String url);
    void onInfoReceived(String width, String height);
    void onConnected(String url,List<InetAddress> ipList, int connectTime ,String version, int contentLength,long bitrate);
    void onException(Throwable ex);
    void onExceptionWithTag(Throwable ex, String tag);
    boolean shouldReport(int mediaTime, int type, long totalTime);
    void onFinished();
    void onStatusChanged(int status, int vdec_type);
    void onRetry(String url);
    void onNetworkUnavailable();
}

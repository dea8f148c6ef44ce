/*
 * Connects a video player to the local caching proxy and to playback statistics. resolvePlayUrl
 * picks the URL to play, registers a cache session and an optional dispatcher for it, attaches
 * itself as cache listener when the request carries a listener, and returns the proxied URL.
 * Player events are forwarded to a PlayStatsListener taken from a PlayStatsReporter. The buffering
 * and downloadError flags decide when a delayed retry calls the request listener's onStart.
 * onError reads the cache session to set the download-error flag and a resume position.
 * onPlayStopped gives the session's CacheInfo to the reporter and removes the session, dispatcher
 * and listener registration, all keyed on playUrl.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.library.CacheMetadata;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.VideoCodecConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.DispatchListener;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.CacheInfo;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.PlayerLog;

import playstats.PlayStatsListener;
import playstats.PlayStatsReporter;
import playstats.StatsResponse;

import java.io.File;
import java.util.Locale;

/**
 * 默认Proxy服务
 */
public class DefaultProxyPlayer implements CacheListener, ProxyPlayer {
    /**
     * Stats sink taken from source in the constructor, so every forwarded player event lands in
     * the same reporter that buildResponse reads.
     */
    private PlayStatsListener   listener;
    private PlayStatsReporter   source;
    /**
     * Set by resolvePlayUrl; until then it is null, and reportCacheState returns early.
     */
    private ProxyController     cacheServer;
    /**
     * The PlayRequest's listener; the delayed retry calls its onStart, and onPlayStopped clears
     * it.
     */
    private CacheListener       bufferListener;
    /**
     * True from onPlayStart or onBufferingStart until onFirstFrame or onBufferingEnd;
     * scheduleDownloadRetry requires it.
     */
    private boolean             buffering     = false;
    /**
     * Set by onStart, and by onError when the session has cached bytes and error code 0; nothing
     * in this class sets it back to false.
     */
    private boolean             downloadError = false;// 是否下载出错
    /**
     * Only filled for local file URLs; onPlayStopped copies it into the CacheInfo only when it is
     * positive.
     */
    private int                 fileSize      = -1; // 本地文件大小
    private String              playUrl;
    private int                 savedPosition = NO_POSITION;
    /**
     * The no-arg Handler binds to the Looper of the constructing thread, so the retry runnable
     * runs on that thread.
     */
    private Handler             handler       = new Handler();
    private DispatchListener    dispatcher;
    /**
     * Posted with a 3000 ms delay; onBufferingEnd and onPlayStopped remove it, so it fires only if
     * buffering lasts that long.
     */
    private Runnable            retryRunnable = new Runnable() {
        @Override public void run() {
            if (bufferListener != null) {
                bufferListener.onStart();
            }
        }
    };
    public DefaultProxyPlayer() {
        initSource();
    }

    /**
     * Pairs the stat URL chosen by the error flag with the reporter's report for the given
     * position.
     */
    @Override public StatsResponse buildResponse(int position, boolean error) {
        StatsResponse response = new StatsResponse();
        response.setStatUrl(VideoCodecConfig.getStatUrl(error));
        response.setReport(source.buildReport(position));
        return response;
    }

    private void initSource() {
        source = new PlayStatsReporter();
        listener = source.getListener();
    }

    /**
     * Only for URLs starting with "file". The length is narrowed to int, and a missing file gives
     * 0, so the value is used only when it comes out positive. A parse failure leaves the previous
     * value.
     */
    private void updateFileSize(String url) {
        if (url != null && url.startsWith("file")) {
            try {
                Uri uri = Uri.parse(url);
                File file = new File(uri.getPath());
                fileSize = (int) file.length();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * All three conditions are required. Example: downloadError is already true and
     * onBufferingStart sets buffering, so the retry is posted. If onBufferingEnd arrives within
     * 3000 ms it is cancelled; otherwise bufferListener.onStart runs.
     */
    private void scheduleDownloadRetry() {
        PlayerLog.log(" checkDownloadError ! isDownloadError=" + downloadError + ",isBuffering=" + buffering);
        if (downloadError && buffering && bufferListener != null) {
            handler.postDelayed(retryRunnable,3000);// 缓冲在3秒内结束则取消回调
        }
    }
    /**
     * This cache-listener start marks a download error and schedules a retry only when playback is
     * currently buffering.
     */
    @Override public void onStart() {
        downloadError = true;
        scheduleDownloadRetry();
    }

    @Override public void onFirstFrame(int position) {
        buffering = false;
        listener.onFirstFrame(position);
    }

    @Override public void onRestart(long position) {
        listener.onRestart(position);
    }

    @Override public void onPositionChanged(long position,long seekPosition) {
        listener.onPositionChanged(position,seekPosition);
    }

    /**
     * 缓存可用回调
     */
    @Override public void onAvailable(CacheMetadata metadata) {
        if (bufferListener != null) {
            bufferListener.onAvailable(metadata);
        }
    }

    @Override public void onBufferingStart(long position) {
        if (PlayerLog.isEnabled()) {
            PlayerLog.log("Buffering Start");
        }
        // Set before scheduleDownloadRetry, because that method checks the buffering flag.
        buffering = true;
        listener.onBufferingStart(position);
        scheduleDownloadRetry();
    }

    /**
     * Stats are forwarded first and the pending retry is cancelled. The CacheInfo is then taken
     * from the session and handed to the reporter, together with the local file size when one is
     * known, before the session and dispatcher are removed and the listener is detached.
     */
    @Override public void onPlayStopped(long playPosition,long totalTime) {
        listener.onPlayStopped(playPosition,totalTime);
        handler.removeCallbacks(retryRunnable);
        if (!TextUtils.isEmpty(playUrl)) {
            CacheInfo cacheInfo = (CacheInfo) CacheManager.getInstance().getSession(playUrl);
            if (cacheInfo != null) {
                if (fileSize > 0) {
                    cacheInfo.setFileSize(fileSize);
                }
                source.setCacheInfo(cacheInfo);
            }

            CacheManager.getInstance().removeSession(playUrl);
            CacheManager.getInstance().removeDispatcher(playUrl);
            if (cacheServer != null) {
                cacheServer.detachListener(this,playUrl);
            }
        }
        bufferListener = null;
    }

    @Override public void onPlayStart() {
        // Marks buffering from play start, so a download error before the first frame can still
        // schedule a retry.
        buffering = true;
        listener.onPlayStart();
    }

    @Override public void setDispatcher(DispatchListener dispatchListener) {
        this.dispatcher = dispatchListener;
    }

    /**
     * Precondition: cacheServer is non-null, since the fallback route and the attach call use it
     * directly. An empty play URL falls back to originalUrl and goes through
     * cacheServer.getProxyUrl; a non-empty one goes through CacheManager.buildProxyUrl. Either
     * way, the session, dispatcher and listener are registered under the chosen URL.
     */
    @Override public String resolvePlayUrl(Context context, ProxyController cacheServer, PlayRequest playRequest) {
        listener.setVideoInfo(playRequest.getCacheKey(),playRequest.getOriginalUrl());
        this.cacheServer = cacheServer;
        String url = playRequest.getPlayUrl();
        final String originalUrl = playRequest.getOriginalUrl();//获取原始视频地址
        boolean playUrlIsNotEmpty = !TextUtils.isEmpty(url);//判断播放地址
        if (!playUrlIsNotEmpty) {
            //如果URL为空，将原始地址作为播放地址
            url = originalUrl;
        }
        //注册会话
        CacheManager.getInstance().registerSession(context,url);
        if (dispatcher != null) {
            CacheManager.getInstance().registerDispatcher(url,dispatcher);
        }
        bufferListener = playRequest.getListener();
        //注册CacheListener
        if (playRequest.getListener() != null) {
            // Attached only when the request has a listener; onPlayStopped later detaches it under
            // the same playUrl.
            cacheServer.attachListener(this,url);
        }
        // Every later session lookup, removal and cache-state update is keyed on this value.
        playUrl = url;
        String proxyUrl;
        if (playUrlIsNotEmpty) {
            proxyUrl = CacheManager.getInstance().buildProxyUrl(context,cacheServer,url);
        } else {
            proxyUrl = cacheServer.getProxyUrl(url);
        }
        updateFileSize(proxyUrl);
        return proxyUrl;
    }

    @Override public void onBufferingEnd() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.log("Buffering End");
        }
        buffering = false;
        listener.onBufferingEnd();
        // Retries are only posted while downloadError is true, so the removal is needed only then.
        if (downloadError) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    @Override public boolean isDownloadError() {
        return downloadError;
    }

    @Override public int getSavedPosition() {
        return savedPosition;
    }

    /**
     * Steps: an unfinished session is re-dispatched with its status. A session with error code 0
     * and cached bytes, for example 2048, marks a download error. With the flag set, the session
     * position is saved for resume. The cache state is reported with isError true, and the stats
     * listener is notified last.
     */
    @Override public void onError(long playPosition,String error) {
        CacheInfo cacheInfo = null;
        if (!TextUtils.isEmpty(this.playUrl)) {
            cacheInfo = (CacheInfo) CacheManager.getInstance().getSession(this.playUrl);
        }
        if (cacheInfo != null && !cacheInfo.isCompleted()) {
            //缓存未完成，继续分发
            CacheManager.dispatchUpdate(playUrl,cacheInfo.getStatus());
        }
        //已缓存部分数据时视为下载出错
        if (cacheInfo != null && cacheInfo.getErrorCode() == 0) {
            if (cacheInfo.getCachedBytes() > 0) {
                downloadError = true;
            }
        }

        // Also applies when onStart set the flag earlier, even if this error had no cached bytes.
        if (downloadError && cacheInfo != null) {
            savedPosition = cacheInfo.getPosition();
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.log(downloadError
                    ? String.format(Locale.getDefault(),"DownloadError!playUrl=%s,videoCurPosition:%d,error=%s",playUrl,playPosition,error)
                    : String.format(Locale.getDefault(),"onError!playUrl=%s,videoCurPosition:%d,error=%s",playUrl,playPosition,error)
            );
        }
        reportCacheState(cacheInfo,true);
        listener.onError(playPosition,error);
    }

    /**
     * Does nothing before resolvePlayUrl. A fully cached URL records case 0 and returns. Otherwise
     * both checks below run independently: an incomplete session with a known size records case 1,
     * and a session with an error records case 2. So one call can update the cache state twice and
     * record both 1 and 2.
     */
    private void reportCacheState(CacheInfo cacheInfo,boolean isError) {
        if (cacheServer == null) {
            return;
        }
        if (cacheServer.isCached(playUrl)) {
            cacheServer.updateCacheState(playUrl,isError);
            PlayerLog.record(PlayStatsCallback.TYPE_ERROR,0,null);
            return;
        } else if (cacheInfo != null) {
            if (cacheInfo.getFileSize() > 0 && !cacheInfo.isCompleted()) {
                cacheServer.updateCacheState(playUrl,isError);
                PlayerLog.record(PlayStatsCallback.TYPE_ERROR,1,null);
            }
            if (cacheInfo.hasError()) {
                cacheServer.updateCacheState(playUrl,isError);
                PlayerLog.record(PlayStatsCallback.TYPE_ERROR,2,null);
            }
        }
    }

    /**
     * Error code of the play url's cache session (0 when none).
     */
    public int getErrorCode() {
        CacheInfo cacheInfo = TextUtils.isEmpty(playUrl) ? null : (CacheInfo) CacheManager.getInstance().getSession(playUrl);
        return cacheInfo != null ? cacheInfo.getErrorCode() : 0;
    }

    public PlayStatsReporter getSource() {
        return source;
    }
}

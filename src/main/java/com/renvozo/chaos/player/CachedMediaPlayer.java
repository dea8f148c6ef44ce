/*
 * Connects a video player to PlayerCore statistics and the video cache proxy. PlayerListener
 * callbacks are forwarded to the core's event object, and prepareSource works out the URL to play,
 * either through ChaosManager or through the proxy, and registers this object for cache callbacks.
 * Cache errors and error reports mark the download as failed. If the download has failed and
 * playback is still buffering, a timer on the main looper tells the outer listener about a cache
 * error after the threshold. setListener and setDispatcherCallback should run before
 * prepareSource. onPlaybackStopped sends the report, unregisters the URLs and drops the listener.
 */
package com.renvozo.chaos.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.CacheInfo;
import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.ConfigUtils;
import com.renvozo.chaos.dispatcher.DispatchCallBack;
import com.renvozo.chaos.reporter.params.ReportParams;
import com.renvozo.chaos.utils.LogUtils2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

import playstats.MediaOptions;
import playstats.PlayerCore;
import playstats.PlayerEvents;

/**
 * Player that forwards playback events to PlayerCore's events and also acts as the CacheListener handed to
 * proxy calls with this. The listener and dispatcher are held only weakly.
 */
public class CachedMediaPlayer implements Player, CacheListener {

        // 时间单位是毫秒
        private static final long BUFFERING_THRESHOLD = 3000L;

        /**
         * Null until setListener gets a non-null listener, and set to null again in
         * onPlaybackStopped, so every read checks both the reference and its referent.
         */
        private WeakReference<CacheListener> listenerRef;
        private PlayerCore core;
        private HttpProxyCacheServer proxy;

        /**
         * The URL used before proxy or ChaosManager rewriting. It is the key for isCached,
         * reportError and unregistering the cache listener.
         */
        private String currentUrl;
        /**
         * When empty, onError and onPlaybackStopped skip the ChaosManager report lookup.
         */
        private String playUrl;
        private WeakReference<DispatchCallBack> dispatcherRef;
        private PlayerSource source;
        private PlayerEvents coreEvents;
        /**
         * Set by onBufferingStart and onPlayStart, and cleared by onPlayStateChanged and
         * onBufferingEnd. The timeout is only armed while it is true.
         */
        private boolean buffering = false;
        /**
         * Sticky: no method here sets it back to false.
         */
        private boolean downloadFailed = false;
        /**
         * Stays -1 unless a local file was measured. Only positive values reach the report.
         */
        private int fileSize = -1;
        private JSONObject jsonParams;
        /**
         * Starts at -1, the same value as Player.INVALID_POSITION, until onError records a failed
         * position.
         */
        private int recordedPosition = -1;
        // 判断缓冲是否超过最大缓冲（缓冲时间超过一定时间后，可以判定为网络错误）
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Called from both onBufferingStart and onCacheError, so whichever condition arrives
         * second arms the timer. For example, a cache error while idle does nothing, and the next
         * onBufferingStart posts the callback.
         */
        private void scheduleBufferingCallback() {
            if (downloadFailed && buffering && listenerRef != null) {
                CacheListener listener = listenerRef.get();
                if (listener != null) {
                    // 缓冲区间超过时间后，缓冲确认为是网络异常
                    handler.postDelayed(bufferingCallback, BUFFERING_THRESHOLD);
                }
            }
        }

        /**
         * Runs on the main thread once the threshold has passed. It reads the weak reference again
         * because the listener may have been collected or cleared by onPlaybackStopped in the
         * meantime.
         */
        private Runnable bufferingCallback = new Runnable() {
            @Override
            public void run() {
                if (listenerRef == null) {
                    return;
                }
                CacheListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onCacheError();
                }
            }
        };

        /**
         * Building the core here means coreEvents is non-null before any callback arrives.
         */
        public CachedMediaPlayer() {
            initCore();
        }


        /**
         * If proxy.isCached(currentUrl) holds, only event (3, 0) is recorded. Otherwise (3, 1) and (3, 2)
         * are independent, and both may be recorded.
         */
        private void reportCacheStatus(ReportParams reportParams, boolean hasPlayed) {
            // proxy is null until prepareSource has run.
            if (proxy == null) {
                return;
            }
            if (proxy.isCached(currentUrl)) {
                LogUtils2.recordEvent(3, 0, null);
                return;
            }
            if (reportParams != null) {
                // Partly cached: some bytes are stored but the download has not completed.
                if (reportParams.getCachedSize() > 0 && !reportParams.isCompleted()) {
                    LogUtils2.recordEvent(3, 1, null);
                }
                if (reportParams.isPreloaded()) {
                    LogUtils2.recordEvent(3, 2, null);
                }
            }

        }


        /**
         * coreEvents is fetched once, and every forwarding method uses this same object.
         */
        private void initCore() {
            core = new PlayerCore();
            coreEvents = core.getEvents();
        }


        /**
         * Null is ignored and does not clear an earlier listener. prepareSource calls proxy.registerCacheListener only
         * when a listener exists, so a listener set after preparing makes that call here.
         */
        @Override
        public void setListener(CacheListener listener) {
            if (listener != null) {
                listenerRef = new WeakReference<>(listener);
                // Only registers again once prepareSource has set proxy and currentUrl, using the
                // same URL key that prepareSource used.
                if (proxy != null && !TextUtils.isEmpty(currentUrl)) {
                    proxy.registerCacheListener(this, currentUrl);
                }
            }
        }

        @Override
        public void onPlayStateChanged(int state) {
            // Clearing buffering stops a later onCacheError from arming the timer, but it does not
            // remove a callback that was already posted.
            buffering = false;
            coreEvents.onPlayStateChanged(state);
        }

        @Override
        public boolean hasDownloadError() {
            return downloadFailed;
        }


        @Override
        public void onPositionChanged(long newPosition) {
            coreEvents.onPositionChanged(newPosition);
        }

        @Override
        public void onProgress(long position, long videoDuration, boolean isSeeking) {
            coreEvents.onProgress(position, videoDuration, isSeeking);
        }

        @Override
        public void onBufferingStart(long videoCurPosition) {
            if (LogUtils2.isEnabled()) {
                LogUtils2.log("Buffering Start");
            }
            // Must be set before scheduleBufferingCallback, which checks this flag.
            buffering = true;
            coreEvents.onBufferingStart(videoCurPosition);
            scheduleBufferingCallback();
        }


        /**
         * source must be non-null. A non-empty play URL goes through ChaosManager and an empty one
         * falls back to the original URL through proxy.getProxyUrl. playUrl keeps the cache URL as the
         * ChaosManager key; currentUrl keeps the URL before rewriting.
         */
        @Override
        public String prepareSource(Context context, HttpProxyCacheServer proxy, PlayerSource source) {
            this.source = source;
            coreEvents.setSource(source.getKey(), source.getOriginalUrl());
            this.proxy = proxy;
            this.playUrl = source.getCacheUrl();
            String originalUrl = source.getOriginalUrl();
            String dataSource = source.getPlayUrl();
            boolean getPlayUrlEmpty = TextUtils.isEmpty(dataSource);
            // Example: a play URL of "" gives resultPlayUrl = originalUrl and checkServerError =
            // false, so the proxy's URL is returned.
            String resultPlayUrl = getPlayUrlEmpty ? originalUrl : dataSource;
            boolean checkServerError = !getPlayUrlEmpty;
            ChaosManager.getInstance().register(context, playUrl);
            // The dispatcher is only read here, so one set after prepareSource is not passed on.
            ChaosManager.getInstance().setCallBack(originalUrl, dispatcherRef != null ? dispatcherRef.get() : null);
            // Registers under the pre-rewrite URL, the same value stored in currentUrl, so the
            // unregister call in onPlaybackStopped matches it.
            if (listenerRef != null && listenerRef.get() != null) {
                proxy.registerCacheListener(this, resultPlayUrl);
            }
            currentUrl = resultPlayUrl;
            if (checkServerError) {
                resultPlayUrl = ChaosManager.getInstance().getPlayUrl(context, proxy, resultPlayUrl);
            } else {
                resultPlayUrl = proxy.getProxyUrl(resultPlayUrl);
            }
            recordFileInfo(resultPlayUrl);
            return resultPlayUrl;
        }

        private void recordFileInfo(final String playUrl) {
            if (playUrl == null || !playUrl.startsWith("file")) {
                return;
            }
            if (core != null) {
                core.getPlayInfo().setLocalFile(true);
            }
            try {
                Uri playUri = Uri.parse(playUrl);
                if (playUri != null && !TextUtils.isEmpty(playUri.getPath())) {
                    File file = new File(playUri.getPath());
                    this.fileSize = (int) file.length();
                    if (jsonParams == null) {
                        jsonParams = new JSONObject();
                    }
                    // jsonParams is reused across calls, so these keys are overwritten rather than
                    // added again.
                    jsonParams.put("url", playUrl);
                    jsonParams.put("fileSize", fileSize);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public MediaOptions buildMediaOptions(int actualRequestType, boolean useChaos) {
            // The config depends on the useChaos flag, and the request parameters come from the
            // core for the given request type.
            MediaOptions mediaOptions = new MediaOptions();
            mediaOptions.setConfig(ConfigUtils.getConfig(useChaos));
            mediaOptions.setRequestParams(core.getRequestParams(actualRequestType));
            return mediaOptions;
        }

        @Override
        public void onError(long curPosition, String error) {
            ReportParams reportParams = null;
            if (!TextUtils.isEmpty(playUrl)) {
                reportParams = (ReportParams) ChaosManager.getInstance().getReport(playUrl);
            }
            // Only reports that have not completed are sent to ChaosManager, keyed by currentUrl.
            if (reportParams != null && !reportParams.isCompleted()) {
                ChaosManager.reportError(currentUrl, reportParams.getErrorCode());
            }
            // Example: downloadedBytes 0 and errorCount 2 set the flag. downloadedBytes 500 leaves
            // it unchanged, including an earlier true.
            if (reportParams != null && reportParams.getDownloadedBytes() == 0 && reportParams.getErrorCount() > 0) {
                downloadFailed = true;
            }
            if (downloadFailed && reportParams != null) {
                // Exposed through getRecordedPosition.
                recordedPosition = reportParams.getFailedPosition();
            }

            if (LogUtils2.isEnabled()) {
                if (downloadFailed) {
                    LogUtils2.log(String.format(Locale.getDefault(), "DownloadError!playUrl=%s,videoCurPosition:%d,error=%s", playUrl, curPosition, error));
                } else {
                    LogUtils2.log(String.format(Locale.getDefault(), "onError!playUrl=%s,videoCurPosition:%d,error=%s", playUrl, curPosition, error));
                }
            }
            // Cache status is recorded before the error is forwarded to the core.
            reportCacheStatus(reportParams, true);
            coreEvents.onError(curPosition, error);
        }


        @Override
        public void onBufferingEnd() {
            if (LogUtils2.isEnabled()) {
                LogUtils2.log("Buffering End");
            }
            buffering = false;
            coreEvents.onBufferingEnd();
            // The callback can only have been posted while downloadFailed was true.
            if (downloadFailed) {
                handler.removeCallbacks(bufferingCallback);
            }
        }

        @Override
        public void onPlayStart() {
            // Treating the start as buffering lets a cache error that arrives before playback
            // settles arm the timeout.
            buffering = true;
            coreEvents.onPlayStart();
        }

        @Override
        public void onSeekComplete(long videoCurPosition) {
            coreEvents.onSeekComplete(videoCurPosition);
        }
        @Override
        public int getRecordedPosition() {
            return recordedPosition;
        }

        @Override
        public void onCacheAvailable(CacheInfo videoCacheInfo) {
            if (listenerRef != null) {
                CacheListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onCacheAvailable(videoCacheInfo);
                }
            }
        }

        @Override
        public void onCacheError() {
            // The outer listener is not told directly. Its onCacheError is reached only through
            // the timer if buffering lasts the full 3000 ms. For example, if buffering ends at
            // 1000 ms, the callback is removed.
            downloadFailed = true;
            scheduleBufferingCallback();
        }


        @Override
        public void onPlaybackStopped(long videoCurPosition, long videoDuration) {
            coreEvents.onPlaybackStopped(videoCurPosition, videoDuration);
            // Cancels any pending timeout, whether or not a download failed.
            handler.removeCallbacks(bufferingCallback);
            if (!TextUtils.isEmpty(playUrl)) {
                ReportParams reportParams = (ReportParams) ChaosManager.getInstance().getReport(playUrl);
                if (reportParams != null) {
                    // Only a positive size measured by recordFileInfo replaces the report's file
                    // size.
                    if (fileSize > 0) {
                        reportParams.setFileSize(fileSize);
                    }
                    core.report(reportParams);
                }
                // A non-null source means prepareSource ran, so ChaosManager registration and the
                // proxy listener exist.
                if (source != null) {
                    ChaosManager.getInstance().unregister(playUrl);
                    if (proxy != null) {
                        proxy.unregisterCacheListener(this, currentUrl);
                    }
                }
            }
            // After stopping, setListener must be called again before cache callbacks reach a
            // listener.
            this.listenerRef = null;
        }


        @Override
        public void setDispatcherCallback(DispatchCallBack dispatcherCallback) {
            if (dispatcherCallback != null) {
                this.dispatcherRef = new WeakReference<>(dispatcherCallback);
            } else if (dispatcherRef != null) {
                dispatcherRef.clear();
            }
        }



        public PlayerCore getCore() {
            return core;
        }
    }

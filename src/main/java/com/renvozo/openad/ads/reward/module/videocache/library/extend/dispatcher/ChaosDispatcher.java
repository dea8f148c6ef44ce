/*
 * Turns a source URL into a playable dispatched URL for the video cache. The constructor splits
 * the URL into sourceUrl and targetUrl, which is the value of its url query parameter and also the
 * key for stored dispatch data. dispatch() reads a DispatchBean from a process-wide
 * DispatchManager or fetches it over HTTP and saves it, wraps its urls in a QualityPicker, filters
 * its files against the expected FileBean, then writes the final URL into a DispatchResult.
 * dispatch, canKeepPlaying and getTopQualityIndex are synchronized on the instance and share
 * resultCache. Once dispatchFailed is set, later dispatch calls return the fallback result without
 * network work.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.BitrateFileException;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyCacheException4;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.CacheManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.HttpHelper;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.stats.collector.PlayStatsCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.DispatchBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.DispatchManager;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.HttpResponse;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.UrlHolder;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.CodecStats;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.StrategyProvider;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.speed.VideoStrategy;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DispatchUrlBuilder;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.ProcessChecker;
import com.renvozo.openad.common.util.LogUtils;

import java.util.Locale;

import quality.QualityPicker;
import result.DispatchResult;

public class ChaosDispatcher implements Dispatcher {

    /**
     * The full URL given to the constructor, or the latest non-empty URL returned by a redispatch.
     */
    private String sourceUrl;
    /**
     * Value of the url query parameter of sourceUrl, null when that parameter is absent; used as
     * the key for stored dispatch data.
     */
    private String targetUrl;
    private boolean redispatchEnabled;
    private Context context;
    @SuppressLint("StaticFieldLeak")
    private static volatile DispatchManager sBeanCache;
    /**
     * Dispatch data in use; null makes the next dispatch reload it, and it is cleared on
     * redispatch and when the expected bitrate is missing.
     */
    private DispatchBean dispatchBean;
    /**
     * Rebuilt from the bean's urls each time getDispatchBean obtains a bean; while it is null,
     * canKeepPlaying answers true and getTopQualityIndex answers -1.
     */
    private QualityPicker resultCache;
    private final ProcessChecker processChecker = new ProcessChecker();
    /**
     * Sticky: once true, dispatch only returns its fallback result.
     */
    private boolean dispatchFailed = false;

    public ChaosDispatcher(Context context, String url) {
        // Only the application context is kept, so the instance never holds on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        setSourceUrl(url);
    }

    /**
     * Loads dispatch data for regId from the database, or else fetches it from the network and
     * stores it. A locked database is reported to the callback only when logging is on and is then
     * treated as a miss. Returns null, after progress operation 2, when the fetch fails; whenever
     * a bean is obtained it also rebuilds resultCache.
     */
    private DispatchBean getDispatchBean(ConnectionFactory fa, PlayStatsCallback callback, String sourcesUrl, String regId) {
        DispatchBean dispatchBean = null;
        try {
            dispatchBean = getDataBase2().load(regId);
        } catch (SQLiteDatabaseLockedException e) {
            if (LogUtils.isEnabled) {
                if (callback != null) {
                    String msg = "getDispatchBean=>getDataBase().get()=>mainProcess?" + String.valueOf(processChecker.isMainProcess(context));
                    callback.onExceptionWithTag(e, msg);
                }
            }
        }
        if (dispatchBean == null) {
            try {
                // Drops any stale row for this key before refetching.
                getDataBase2().remove(regId);
            } catch (SQLiteDatabaseLockedException e) {
                if (LogUtils.isEnabled) {
                    if (callback != null) {
                        String msg = "getDispatchBean=>getDataBase().remove()=>mainProcess?" + String.valueOf(processChecker.isMainProcess(context));
                        callback.onExceptionWithTag(e, msg);
                    }
                }
            }
            // The codec parameter is joined with &, so the source URL is expected to already carry
            // a query string.
            String dispatchUrl = appendCodingParam(sourcesUrl);
            HttpResponse result = null;
            // The loop is left only through break on a 200 or 206 with a non-empty body; every
            // other failure returns null, so after the loop result holds a good response. The
            // second attempt happens only after a successful redispatch.
            for (int i = 0; i < 2; i++) {
                result = HttpHelper.fetch(fa, new HttpHelper.RequestParams(dispatchUrl));
                if (LogUtils.isEnabled) {
                    LogUtils.i("dispatch url:" + dispatchUrl + ",\n Result:" + result);
                }
                if ((result.getResponseCode() == 200 || result.getResponseCode() == 206) && !TextUtils.isEmpty(result.getResponse())) {
                    notifyProgress(callback, 1, result.getStatusCode());
                    break;
                }

                DispatchListener listener = getRequestInfo(sourcesUrl);
                // on the first 403, ask the listener for a new url and retry once
                if (result.getResponseCode() == 403 && listener != null && i == 0) {
                    String newUrl = redispatch(403, regId, listener);
                    if (!TextUtils.isEmpty(newUrl)) {
                        // redispatch has called setSourceUrl, so targetUrl now comes from the new
                        // URL, and the bean is parsed and saved under that key.
                        regId = this.targetUrl;
                        dispatchUrl = appendCodingParam(newUrl);
                        continue;
                    }
                }
                LogUtils.w("error_what:0,error_extra:1001,responseCode:" + result.getResponseCode());
                // onForbidden ends the stats only for 403; other codes only get progress operation
                // 2.
                onForbidden(callback, result.getResponseCode());
                notifyProgress(callback, 2, result.getStatusCode());
                return null;
            }
            if (result != null) {
                dispatchBean = DispatchBean.Companion.parse(result.getResponse(), regId);
            }
            if (dispatchBean != null) {
                try {
                    getDataBase2().save(dispatchBean);
                } catch (SQLiteDatabaseLockedException e) {
                    if (LogUtils.isEnabled) {
                        if (callback != null) {
                            String msg = "getDispatchBean=>getDataBase().put()=>mainProcess?" + String.valueOf(processChecker.isMainProcess(context));
                            callback.onExceptionWithTag(e, msg);
                        }
                    }
                }
            }
        } else {
            if (LogUtils.isEnabled) {
                LogUtils.i(String.format(Locale.getDefault(), "DispatchBean from DB:%s", dispatchBean));
            }
            // Operation 3 with status -1 marks a hit in the database.
            notifyProgress(callback, 3, -1);
        }
        if (dispatchBean != null) {
            this.resultCache = new QualityPicker(dispatchBean.getUrls());
        }
        LogUtils.d(String.valueOf(dispatchBean));
        return dispatchBean;
    }

    /**
     * Double-checked locking: the unsynchronized read serves later calls, and the locked re-check
     * keeps two threads from each building a manager.
     */
    public static DispatchManager getDataBaseForContext(Context context) {
        if (sBeanCache == null) {
            synchronized (ChaosDispatcher.class) {
                if (sBeanCache == null) {
                    sBeanCache = new DispatchManager(context.getApplicationContext());
                }
            }
        }
        return sBeanCache;
    }

    /**
     * Returns the listener CacheManager holds for this URL, which may be null.
     */
    public static DispatchListener getRequestInfo(String url) {
        DispatchListener requestInfo2 = CacheManager.getInstance().getDispatcher(url);
        return requestInfo2;
    }

    /**
     * Returns null without a listener. Otherwise it builds a registration id from targetUrl and
     * hands it to the listener with the error code (403 from getDispatchBean, -1 from dispatch),
     * then returns the URL the listener supplies.
     */
    public static String getRedispatchUrl(int error, String targetUrl, DispatchListener callback) {
        if (callback == null) {
            return null;
        }
        String regId = DispatchUrlBuilder.build(targetUrl);
        DispatchedUrl dispatchedUrl = callback.createDispatchUrl(new UrlHolder(regId), error);
        return dispatchedUrl.getUrl();
    }

    private void onForbidden(PlayStatsCallback callback, int code) {
        if (callback != null && code == 403) {
            callback.onFinished();
        }
    }

    private void notifyProgress(PlayStatsCallback callback, int operation, int statusCode) {
        if (callback != null) {
            callback.onStatusChanged(operation, statusCode);
        }
    }

    @Override
    public synchronized DispatchResult dispatch(ConnectionFactory fa, PlayStatsCallback callback, FileBean expectFileBean) throws ProxyCacheException4 {
        if (TextUtils.isEmpty(targetUrl)) {
            if (LogUtils.isEnabled) {
                LogUtils.w("error:0,sourceUrl:1000", sourceUrl);
            }
            if (LogUtils.isEnabled) {
                LogUtils.w("ChaosDispatcher#dispatch: mSourceUrl is empty , dispatch fail");
            }
            return new DispatchResult(sourceUrl);
        }
        // The default URL is targetUrl when the expected bitrate is 0 or below; with a positive
        // bitrate the result starts without a URL and only gets one from the steps below.
        DispatchResult dispatchResult = new DispatchResult(expectFileBean.getBitrate() > 0 ? null : targetUrl);
        if (!dispatchFailed && fa.isNetworkAvailable()) {

            // Redispatch asks the listener with error -1. On success setSourceUrl has already
            // moved targetUrl, and clearing dispatchBean forces a reload under that new key; on
            // failure the default result is returned.
            if (resultCache != null && resultCache.shouldRedispatch()) {
                DispatchListener requestInfo = getRequestInfo(sourceUrl);
                String newUrl = redispatch(-1, targetUrl, requestInfo);
                if (LogUtils.isEnabled) {
                    LogUtils.d(String.format(Locale.getDefault(), "renewDispatchUrl : %s", newUrl));
                }
                if (TextUtils.isEmpty(newUrl)) {
                    if (LogUtils.isEnabled) {
                        LogUtils.w("shouldRedispatch failed ! newUrl is empty! return dispatchResult " + dispatchResult);
                    }
                    return dispatchResult;
                }

                dispatchBean = null;
            }
            CacheManager.init(this.context, fa);
            boolean originDispatchBeanNull = dispatchBean == null;
            if (originDispatchBeanNull) {
                dispatchBean = getDispatchBean(fa, callback, sourceUrl, targetUrl);
            }

            if (dispatchBean != null && resultCache != null) {

                // Files are filtered only when the bean was just loaded, so a kept bean keeps the
                // optimal file chosen earlier or cleared below.
                if (originDispatchBeanNull) {
                    //first filter
                    if (LogUtils.isEnabled) {
                        LogUtils.d("filterUrlBeans...");
                    }
                    filterUrlBeans(sourceUrl, callback, expectFileBean);
                }

                int topQualityIndex = resultCache.selectTopQuality(dispatchResult);
                final FileBean optimalFile = dispatchBean.getOptimalFile();
                if (LogUtils.isEnabled) {
                    LogUtils.d("dispatch->topQualityIndex:" + topQualityIndex + ",optimalFile:" + optimalFile);
                }
                // No usable quality: the stored row for targetUrl is deleted so a later dispatcher
                // refetches it, and this instance stops dispatching.
                if (topQualityIndex < 0) {
                    this.dispatchFailed = true;
                    try {
                        getDataBase2().remove(targetUrl);
                    } catch (SQLiteDatabaseLockedException e) {
                        if (LogUtils.isEnabled) {
                            if (callback != null) {
                                String msg = "dispatch=>getDataBase().remove()=>mainProcess?" + String.valueOf(processChecker.isMainProcess(context));
                                callback.onExceptionWithTag(e, msg);
                            }
                        }
                    }
                    if (LogUtils.isEnabled) {
                        LogUtils.w("dispatch failed ! return " + dispatchResult);
                    }

                    if (LogUtils.isEnabled) {
                        LogUtils.w("errorCode:0", ",error_extar:1002:" + this.sourceUrl);
                    }
                    return dispatchResult;
                }

                FileBean selectedFile = null;
                if (optimalFile != null) {
                    final String optimalFileName = optimalFile.getFilename();
                    if (LogUtils.isEnabled) {
                        LogUtils.w("dispatch check ! optimalFileName:" + optimalFileName + ", fileBeanName:" + expectFileBean.getFilename());
                    }
                    // The optimal file is dropped, for this call and later ones, when the expected
                    // filename is set and differs, or when both names are empty. Example: expected
                    // a.mp4 with optimal b.mp4 drops it; an empty expected name with optimal c.mp4
                    // keeps it, and the URL becomes the base URL plus c.mp4.
                    if ((!TextUtils.isEmpty(expectFileBean.getFilename()) && !expectFileBean.getFilename().equals(optimalFileName)) || (TextUtils.isEmpty(expectFileBean.getFilename()) && TextUtils.isEmpty
                            (optimalFileName))) {

                        dispatchBean.setOptimalFile(null);
                        if (LogUtils.isEnabled) {
                            LogUtils.w("dispatch -> mDispatchBean.setOptimalFile(null) and optimalFile = null ");
                        }
                    } else {
                        String dispatchResultUrl = dispatchResult.getBaseUrl() + optimalFile.getFilename();
                        dispatchResult.setFileBean(optimalFile);
                        dispatchResult.setUrl(dispatchResultUrl);
                        if (LogUtils.isEnabled) {
                            LogUtils.d("dispatch new style ->" + dispatchResult);
                        }
                        selectedFile = optimalFile;
                    }
                }

                if (selectedFile == null) {
                    final String dispatchResultUrl = dispatchResult.getUrl();
                    if (LogUtils.isEnabled) {
                        LogUtils.d("dispatch -> optimalFile is null ! dispatchResultUrl=" + dispatchResultUrl);
                    }
                    // keep the path after the host and put it behind the dispatched base url
                    if (!TextUtils.isEmpty(dispatchResultUrl)) {
                        // Example: for authority cdn1 and a URL containing cdn1/v/a.mp4, the text
                        // v/a.mp4 is appended to the base URL. If the authority is empty or is not
                        // followed by a slash, the URL stays as it is.
                        String host = Uri.parse(dispatchResultUrl).getEncodedAuthority();
                        int hostEnd = TextUtils.isEmpty(host) ? -1 : dispatchResultUrl.indexOf(host + "/");
                        if (hostEnd >= 0) {
                            String hostEndString = host + "/";
                            String fileName = dispatchResultUrl.substring(hostEnd + hostEndString.length());
                            final String url = dispatchResult.getBaseUrl() + fileName;
                            if (LogUtils.isEnabled) {
                                LogUtils.i("dispatch not contains optimalFile => " + url);
                            }
                            dispatchResult.setUrl(url);
                        } else {
                            if (LogUtils.isEnabled) {
                                LogUtils.w("dispatch not contains optimalFile ! host is null ");
                            }
                        }

                    }
                }

                if (LogUtils.isEnabled) {
                    LogUtils.d("dispatch finally -> dispatchResult=" + dispatchResult);
                }

                return dispatchResult;
            }
            // Reached when loading left no bean or no picker; dispatching stops for this instance.
            this.dispatchFailed = true;
            return dispatchResult;
        } else {
            if (LogUtils.isEnabled) {
                LogUtils.w("ChaosDispatcher#dispatch:isDispatchFailed = " + dispatchFailed + " , network is enable?" + fa.isNetworkAvailable());
            }
            return dispatchResult;
        }
    }

    /**
     * Bitrate 0 skips filtering. Bitrate -1 lets the strategy choose the optimal file from the
     * device's codec stats. Any other bitrate must match a file's codec and bitrate exactly; a
     * miss reports the bitrate through onUrlResolved, drops the bean and throws. After a match or
     * a choice, the optimal file's codec and bitrate go to onInfoReceived.
     */
    private void filterUrlBeans(String sourceUrl, PlayStatsCallback callback, FileBean expectFileBean) throws ProxyCacheException4 {
        //通过调度结果筛选目标规格
        if (LogUtils.isEnabled) {
            LogUtils.d("filterUrlBeans expectFileBean.getBitrate = " + expectFileBean.getBitrate());
        }
        if (expectFileBean.getBitrate() == 0) {
            return;
        }
        final VideoStrategy strategy = StrategyProvider.getStrategy();
        final CodecStats codecStats = StrategyProvider.getCodecStats();
        // On a match the bean's existing optimal file is left as it is.
        if (expectFileBean.getBitrate() != -1) {
            final FileBean targetFileBean = expectFileBean;
            boolean result = false; // result 是 dispatchBean 是否包含 targetFileBean
            for (FileBean itemBean : dispatchBean.getFiles()) {
                if (targetFileBean.getCodec().equals(itemBean.getCodec()) && targetFileBean.getBitrate() == itemBean.getBitrate()) {
                    result = true;
                    break;
                }

            }

            if (LogUtils.isEnabled) {
                LogUtils.d("filterUrlBeans find from " + dispatchBean + " , result is " + result);
            }
            if (!result) {
                if (callback != null) {
                    callback.onUrlResolved(String.valueOf(targetFileBean.getBitrate()));
                }

                if (LogUtils.isEnabled) {
                    LogUtils.w("filterUrlBeans Not found bitrate file " + targetFileBean.getFilename());
                }
                // Clearing the bean makes the next dispatch reload it.
                dispatchBean = null;
                BitrateFileException exception = new BitrateFileException(targetFileBean.getFilename());
                throw new ProxyCacheException4("Not found bitrate file", exception);
            }
        } else {
            final FileBean optimalFile = strategy.chooseBestFile(codecStats.getMaxResolution(), codecStats.getCount(), codecStats.getCodecLevels(sourceUrl), dispatchBean.getFiles());

            dispatchBean.setOptimalFile(optimalFile);

            if (LogUtils.isEnabled) {
                LogUtils.d("filterUrlBeans expectFileBean.getBitrate() == -1 , mDispatchBean = " + dispatchBean);
            }
        }

        final FileBean optimalFile = dispatchBean.getOptimalFile();
        if (LogUtils.isEnabled) {
            LogUtils.d("filterUrlBeans optimalFile=" + optimalFile);
        }
        if (optimalFile != null && callback != null) {
            if (LogUtils.isEnabled) {
                LogUtils.d("filterUrlBeans onBitrateChange !" + optimalFile.getCodec() + "/" + String.valueOf(optimalFile.getBitrate()));
            }
            callback.onInfoReceived(optimalFile.getCodec(), String.valueOf(optimalFile.getBitrate()));
        }
    }

    @Override
    public synchronized boolean canKeepPlaying(DispatchResult dispatchResult, int errorType, long position) {
        // With no picker yet, playback is allowed to continue.
        QualityPicker qualityPicker = this.resultCache;
        return qualityPicker == null || qualityPicker.canKeepPlaying(dispatchResult.getUrlEntry(), errorType, position);
    }

    @Override
    public synchronized int getTopQualityIndex(DispatchResult dispatchResult, int errorType) {
        QualityPicker qualityPicker = this.resultCache;
        return qualityPicker != null ? qualityPicker.getTopQualityIndex(dispatchResult.getUrlEntry(), errorType) : -1;
    }

    public void setRedispatchEnabled(boolean enabled) {
        this.redispatchEnabled = enabled;
    }

    private String redispatch(int errorCode, String regId, DispatchListener requestInfoCallback) {
        // The URLs change only when the listener returns a non-empty URL, so a failed redispatch
        // leaves sourceUrl and targetUrl as they were.
        String newUrl = getRedispatchUrl(errorCode, regId, requestInfoCallback);
        if (!TextUtils.isEmpty(newUrl)) {
            setSourceUrl(newUrl);
        }
        return newUrl;
    }

    private void setSourceUrl(String url) {
        this.sourceUrl = url;
        // getQueryParameter returns the decoded value, or null when the parameter is absent.
        this.targetUrl = Uri.parse(url).getQueryParameter("url");
    }

    private DispatchManager getDataBase2() {
        return getDataBaseForContext(this.context);
    }

    public boolean isDispatchFailed() {
        return this.dispatchFailed;
    }

    public boolean isRedispatchEnabled() {
        return this.redispatchEnabled;
    }

    /**
     * Adds the strategy's codec as the video_coding parameter of each dispatch request.
     */
    private String appendCodingParam(String url) {
        VideoStrategy strategy = StrategyProvider.getStrategy();
        String param = "&video_coding=" + strategy.getVideoCodec();
        return url + param;
    }

}

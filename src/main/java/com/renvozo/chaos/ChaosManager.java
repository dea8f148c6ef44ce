package com.renvozo.chaos;

import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.ContextHolder;
import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.dispatcher.DispatchCallBack;
import com.renvozo.chaos.http.HttpProvider;
import com.renvozo.chaos.http.HttpCallbackHolder;
import com.renvozo.chaos.reporter.params.ReportParams;
import com.renvozo.chaos.reporter.params.ReporterListener;
import com.renvozo.chaos.utils.StringUtils;

import java.lang.ref.WeakReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a report for each video being played (by its cache URL) and hands the player the URL to
 * play through the proxy.
 */
public class ChaosManager {

    private static final ChaosManager INSTANCE = new ChaosManager();

    private final Map<String, ReportParams> reports = new ConcurrentHashMap<>();

    /** The players' renew callbacks, by the request key of the video's source URL; held weakly. */
    private final Map<String, WeakReference<DispatchCallBack>> callBacks = new ConcurrentHashMap<>();

    /** When set, the dispatcher may also pick a 1080p file. */
    public static boolean preferOptimalFile = false;

    private static volatile HttpProvider httpProvider;

    /** Keeps the application context and network provider the dispatcher works with. */
    public static void prepare(Context context, HttpProvider provider) {
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(context.getApplicationContext());
        }
        httpProvider = provider;
    }

    public static ChaosManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String key) {
        if (!TextUtils.isEmpty(key) && !reports.containsKey(key)) {
            reports.put(key, new ReportParams());
        }
    }

    public void unregister(String key) {
        if (key != null) {
            reports.remove(key);
        }
    }

    public ReporterListener getReport(String key) {
        return key == null ? null : reports.get(key);
    }

    /** Remembers the callback that renews the dispatch of the video at url (null forgets it). */
    public void setCallBack(String url, DispatchCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callBack == null) {
            callBacks.remove(StringUtils.getRequestKey(url));
        } else {
            callBacks.put(StringUtils.getRequestKey(url), new WeakReference<>(callBack));
        }
    }

    public DispatchCallBack findCallBack(String url) {
        WeakReference<DispatchCallBack> ref = callBacks.get(StringUtils.getRequestKey(url));
        return ref == null ? null : ref.get();
    }

    public String getPlayUrl(Context context, HttpProxyCacheServer proxy, String url) {
        return proxy.getProxyUrl(url);
    }

    /** Tells the app's error callback that the URL failed to play. */
    public static void reportError(String url, int errorCode) {
        HttpCallbackHolder.ErrorCallback callback = HttpCallbackHolder.INSTANCE.getErrorCallback();
        if (callback != null) {
            callback.onUrlDisabled(url);
        }
    }
}

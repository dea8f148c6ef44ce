package com.renvozo.chaos;

import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.k_2;
import com.renvozo.chaos.http.HttpCallbackHolder;
import com.renvozo.chaos.reporter.params.ReportParams;
import com.renvozo.chaos.reporter.params.ReporterListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a report for each video being played (by its cache URL) and hands the player the URL to
 * play through the proxy.
 */
public class ChaosManager {

    private static final ChaosManager INSTANCE = new ChaosManager();

    private final Map<String, ReportParams> reports = new ConcurrentHashMap<>();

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

    public String getPlayUrl(Context context, k_2 proxy, String url) {
        return proxy.q(url);
    }

    /** Tells the app's error callback that the URL failed to play. */
    public static void reportError(String url, int errorCode) {
        HttpCallbackHolder.ErrorCallback callback = HttpCallbackHolder.INSTANCE.getErrorCallback();
        if (callback != null) {
            callback.onUrlDisabled(url);
        }
    }
}

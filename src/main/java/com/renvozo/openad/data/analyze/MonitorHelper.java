/*
 * Static helpers that send tracking GETs and the activation POST through HttpRequestFactory, each
 * carrying the device User-Agent header.
 */
package com.renvozo.openad.data.analyze;

import com.renvozo.openad.common.http.HttpRequestFactory;
import com.renvozo.openad.common.http.ResponseCallback;
import com.renvozo.openad.common.util.DeviceUtils;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.data.SdkContext;

import com.renvozo.openad.common.http.RequestBody2;

public class MonitorHelper {

    private static final String TAG = "d";

    /**
     * Passes null for both execute arguments, so the caller never learns whether the request
     * succeeded.
     */
    public static void sendGet(String url) {
        LogUtils.d("[MonitorHelper], url=" + url);
        HttpRequestFactory.newGetRequest(url)
                .addHeader("User-Agent", DeviceUtils.getUserAgent(SdkContext.getInstance().getContext()))
                .execute(null,null);
    }

    /**
     * The callback receives the parsed response or the failure; ActivationMonitor uses it to
     * decide whether to retry.
     */
    public static void sendPost(String url, RequestBody2 requestBody, ResponseCallback callback) {
        LogUtils.d("[MonitorHelper], url=" + url);
        HttpRequestFactory.newPostRequest(url)
                .setBody(requestBody)
                .addHeader("User-Agent", DeviceUtils.getUserAgent(SdkContext.getInstance().getContext()))
                .execute(null,callback);
    }
}

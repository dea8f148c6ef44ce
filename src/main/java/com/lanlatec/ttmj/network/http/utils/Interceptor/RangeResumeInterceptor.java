/*
 * Rewrites registered download requests so they resume a partial file. A caller first registers a
 * request builder and its save path with addPending. When a request with the same URL passes
 * through intercept, the stored resume metadata for that URL and the size of the file on disk
 * decide whether a range value can be sent. The first matching request consumes the registration
 * whatever the outcome. Every access to the pending map is synchronized on the interceptor.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.ttmj.network.http.utils.FileUtils2;
import com.lanlatec.ttmj.network.http.utils.LogHelper;
import com.lanlatec.ttmj.network.http.utils.persistence.ResumeStore;

public class RangeResumeInterceptor implements Interceptor {

    /**
     * These are header names built from decoded constants. A request must carry rangeHeader to be
     * considered for resuming, and the computed value is sent under skipHeader.
     */
    public static final String rangeHeader = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String skipHeader = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String TAG = RangeResumeInterceptor.class.getSimpleName();
    /**
     * Holds pending registrations in insertion order, so lookup returns the earliest registered
     * builder whose URL matches.
     */
    private final LinkedHashMap<HttpRequestBuilder, String> savePaths = new LinkedHashMap<>();

    /**
     * Compares the full request URL string with each builder's URL, and returns null when nothing
     * matches or the map is empty.
     */
    private synchronized HttpRequestBuilder findPendingRequest(Request request) {
        for (Map.Entry<HttpRequestBuilder, String> entry : savePaths.entrySet()) {
            HttpRequestBuilder httpRequest = entry.getKey();
            if (request.url().toString().equals(httpRequest.getUrl())) {
                return httpRequest;
            }
        }
        return null;
    }

    private synchronized String getSavePath(HttpRequestBuilder httpRequest) {
        return savePaths.get(httpRequest);
    }

    private synchronized void removePending(HttpRequestBuilder httpRequest) {
        savePaths.remove(httpRequest);
    }

    // Builds the header value for resuming a partial download; returns an empty string when the saved state can't be used.
    private String computeResumeRange(HttpRequestBuilder httpRequest, String filePath) {
        if (httpRequest == null || TextUtils.isEmpty(httpRequest.getUrl()) || TextUtils.isEmpty(filePath)) {
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            return "";
        }
        ResumeStore store = new ResumeStore(httpRequest.getContext());
        JSONObject meta = store.load(httpRequest.getUrl());
        // If the metadata is missing, or lacks either of the two length fields, the partial file
        // is unusable. It is deleted so the download starts over.
        if (meta == null || !meta.has(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || !meta.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            FileUtils2.delete(filePath);
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            return "";
        }
        long totalLength = meta.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0L);
        long confirmedLength = meta.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0L);
        LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + totalLength + StringDecoder.decode(new byte[]{}, new byte[]{}) + confirmedLength + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Resumes only when data remains and the file size equals the confirmed length. For
        // example, total 1000, confirmed 400 and a file of 400 bytes give a range built from 400.
        // A file of 380 bytes, or confirmed equal to total, falls through to clearing.
        if (totalLength > confirmedLength && totalLength > 0 && FileUtils2.getFileSize(filePath) == confirmedLength) {
            String rangeValue = StringDecoder.decode(new byte[]{}, new byte[]{}) + confirmedLength + StringDecoder.decode(new byte[]{}, new byte[]{});

            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + httpRequest.getUrl() + StringDecoder.decode(new byte[]{}, new byte[]{}) + rangeValue);
            return rangeValue;
        }
        // The saved state is inconsistent, so both the stored metadata and the file are discarded
        // and the next attempt starts from zero.
        store.remove(httpRequest.getUrl());
        FileUtils2.delete(filePath);
        LogHelper.logger.error(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + httpRequest.getUrl());
        return "";
    }

    /**
     * Must be called before the request reaches intercept. A second call with an equal key
     * replaces the save path.
     */
    public synchronized void addPending(HttpRequestBuilder httpRequest, String savePath) {
        savePaths.put(httpRequest, savePath);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpRequestBuilder httpRequest = findPendingRequest(request);
        if (httpRequest == null) {
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.url());
            return chain.proceed(request);
        }
        // Without rangeHeader the request passes through unchanged, but its registration is still
        // dropped.
        if (TextUtils.isEmpty(request.header(rangeHeader))) {
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.url());
            removePending(httpRequest);
            return chain.proceed(request);
        }
        if (!TextUtils.isEmpty(request.header(skipHeader))) {
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.url() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.header(skipHeader));
            removePending(httpRequest);
            return chain.proceed(request);
        }
        // getSavePath may return null, and computeResumeRange treats an empty path as unusable.
        String finalRangeValue = computeResumeRange(httpRequest, getSavePath(httpRequest));
        if (TextUtils.isEmpty(finalRangeValue)) {
            LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.url());
            removePending(httpRequest);
            return chain.proceed(request);
        }
        // OkHttp requests are immutable, so a copy is built in which the marker header is replaced
        // by skipHeader holding the computed value.
        Request.Builder builder = request.newBuilder();
        builder.removeHeader(rangeHeader);
        builder.addHeader(skipHeader, finalRangeValue);

        removePending(httpRequest);
        LogHelper.logger.debug(TAG, LogHelper.getThreadTag() + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.url());

        return chain.proceed(builder.build());
    }
}

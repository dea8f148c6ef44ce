/*
 * Bridges OkHttp's Callback to a request-aware callback. The owner stores the HttpRequestBuilder
 * with setRequest and hands getCallback() to OkHttp, and the inner Callback routes each outcome. A
 * call that reports itself cancelled goes to onCancel, whether it failed or responded. Otherwise
 * failures go to onFailure2, and responses are wrapped with the stored request into a
 * ResponseWrapper for onResponse2. setRequest must come before the call completes, because the
 * callbacks read the field when they fire.
 */
package com.lanlatec.ttmj.network.http.impl;

import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.network.http.ResponseWrapper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseHttpCallback {
    private HttpRequestBuilder request;
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException ex) {
            if (call != null && call.isCanceled()) {
                onCancel(request);
            } else {
                onFailure2(request, ex);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (call != null && call.isCanceled()) {
                onCancel(request);
            } else {
                onResponse2(new ResponseWrapper(getRequest(), response));
            }
        }
    };

    public HttpRequestBuilder getRequest() {
        return request;
    }

    public void onCancel(HttpRequestBuilder request){}

    public abstract void onFailure2(HttpRequestBuilder request, Exception ex);

    public void setRequest(HttpRequestBuilder request) {
        this.request = request;
    }

    public abstract void onResponse2(final ResponseWrapper httpResponse);

    public Callback getCallback() {
        return callback;
    }
}

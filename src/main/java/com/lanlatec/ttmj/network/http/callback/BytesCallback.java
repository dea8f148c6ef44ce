/*
 * Adapts the base HTTP callback to deliver the whole response body as a byte array, with status
 * code and headers. The base hooks are final and funnel into onSuccess, onFailure or the optional
 * onRequest hook, which also receives cancellations.
 */
package com.lanlatec.ttmj.network.http.callback;

import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.network.http.ResponseWrapper;
import com.lanlatec.ttmj.network.http.impl.BaseHttpCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class BytesCallback extends BaseHttpCallback {
    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] model);

    public abstract void onFailure(HttpRequestBuilder request, Exception e);

    public void onRequest(HttpRequestBuilder request) {
    }

    @Override
    public final void onCancel(HttpRequestBuilder request) {
        onRequest(request);
    }

    @Override
    public final void onFailure2(HttpRequestBuilder request, Exception e) {
        onFailure(getRequest(), e);
    }

    @Override
    public final void onResponse2(ResponseWrapper responseWrapper) {
        try {
            // bytes() reads the entire body into memory before onSuccess runs. An IOException from
            // that read counts as a cancellation if the request reports isCanceled, and as a
            // failure otherwise.
            onSuccess(responseWrapper.getResponse().code(), responseWrapper.getHeaders(), responseWrapper.getResponse().body().bytes());
        } catch (IOException e) {
            HttpRequestBuilder httpRequest = responseWrapper.getRequest();
            if (httpRequest != null && httpRequest.isCanceled()) {
                onRequest(httpRequest);
            } else {
                onFailure(getRequest(), e);
            }
        }
    }
}

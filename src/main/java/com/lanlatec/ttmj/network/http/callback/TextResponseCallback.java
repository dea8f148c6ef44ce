/*
 * Adapts the raw callbacks of BaseHttpCallback into a text-based interface. A response body is
 * read fully into a String and passed with the status code and headers to onSuccess, transport
 * failures go to onError, and cancellations go to onCancelled, which does nothing unless
 * overridden. The bridging methods are final, so subclasses implement only onError and onSuccess.
 */
package com.lanlatec.ttmj.network.http.callback;

import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.network.http.ResponseWrapper;
import com.lanlatec.ttmj.network.http.impl.BaseHttpCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 响应回调，返回字符串
 */

public abstract class TextResponseCallback extends BaseHttpCallback {

    @Override
    public final void onCancel(HttpRequestBuilder httpRequest) {
        onCancelled(httpRequest);
    }

    @Override
    public final void onFailure2(HttpRequestBuilder httpRequest, Exception ex) {
        // Reports the request stored on this callback through setRequest, together with the
        // exception.
        onError(getRequest(), ex);
    }


    public void onCancelled(HttpRequestBuilder httpRequest) {
    }

    public abstract void onError(HttpRequestBuilder httpRequest, Exception ex);

    public abstract void onSuccess(int responseCode, Map<String, List<String>> headers, String content);

    @Override
    public final void onResponse2(ResponseWrapper httpResponse) {
        try {
            // The whole body is read into memory, so a read failure lands in the catch below and
            // onSuccess is never called for that response.
            StringBuffer buf = new StringBuffer(httpResponse.getResponse().body().string());
            onSuccess(httpResponse.getResponse().code(), httpResponse.getHeaders(), buf.toString());
        } catch (IOException e) {
            HttpRequestBuilder request = httpResponse.getRequest();
            // a read failure on a cancelled request is reported as a cancel
            if (request != null && request.isCanceled()) {
                onCancelled(request);
            } else {
                onError(getRequest(), e);
            }
        }
    }
}

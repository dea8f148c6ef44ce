/*
 * Adapts the base HTTP callback to read the whole body as a string, parse it into a JSONObject and
 * pass it to onSuccess with the status code and headers. Cancellation reaches the optional
 * onRequest hook. A failed read or parse goes to onRequest if the request is cancelled and to
 * onFailure otherwise.
 */
package com.lanlatec.ttmj.network.http.callback;

import com.lanlatec.network.http.HttpRequestBuilder;
import com.lanlatec.network.http.ResponseWrapper;
import com.lanlatec.ttmj.network.http.impl.BaseHttpCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback extends BaseHttpCallback {
    public abstract void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject model);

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
        // Captured before the try so that both catch blocks can check isCanceled on the same
        // request.
        HttpRequestBuilder httpRequest = responseWrapper.getRequest();
        try {
            JSONObject jsonObject = new JSONObject(responseWrapper.getResponse().body().string());
            onSuccess(responseWrapper.getResponse().code(), responseWrapper.getHeaders(), jsonObject);
        } catch (JSONException e) {
            if (httpRequest != null && httpRequest.isCanceled()) {
                // onCancel is final and forwards to onRequest, so both catch branches end at the
                // same hook.
                onCancel(httpRequest);
            } else {
                onFailure(getRequest(), e);
            }
        } catch (IOException e) {
            if (httpRequest != null && httpRequest.isCanceled()) {
                onRequest(httpRequest);
            } else {
                onFailure(getRequest(), e);
            }
        }
    }
}

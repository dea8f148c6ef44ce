/*
 * Pairs an OkHttp Response with the HttpRequestBuilder that produced it and exposes status,
 * headers and body through HttpResponseInfo. Each accessor guards against a missing response,
 * returning -1, null or "" instead of throwing.
 */
package com.lanlatec.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.lanlatec.ttmj.network.http.impl.HttpResponseInfo;

import okhttp3.Response;

public class ResponseWrapper implements HttpResponseInfo {
    private final Response response;
    private final HttpRequestBuilder request;
    public ResponseWrapper(HttpRequestBuilder request, Response response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        if (response != null) {
            // Returns -1 when no response exists, which callers can tell from any real HTTP
            // status.
            return response.code();
        } else {
            return -1;
        }
    }

    @Override
    public String getHeader(String key) {
        if (response != null) {
            return response.header(key);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        if (response != null) {
            // toMultimap keeps repeated headers as lists of values under one name.
            return response.headers().toMultimap();
        } else {
            return null;
        }
    }

    public byte[] getBodyBytes() {
        if (response != null) {
            try {
                // OkHttp bodies can be read only once, so use just one of getBodyBytes,
                // getBodyString and getBodyStream per response; an IOException yields null.
                return response.body().bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InputStream getBodyStream() {
        if (response != null) {
            // The stream stays open until the caller closes it or calls closeResponse.
            return response.body().byteStream();
        } else {
            return null;
        }
    }

    public String getBodyString() {
        if (response != null) {
            try {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void closeResponse() {
        try {
            if (response != null) {
                // Closing releases the underlying connection; any exception is ignored.
                response.close();
            }
        } catch (Exception e) {
        }
    }

    public HttpRequestBuilder getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public String getRequestUrl() {
        // Returns "" when no request was given.
        return request == null ? "" : request.getUrl();
    }
}

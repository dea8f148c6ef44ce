/*
 * Builds one HTTP request and sends it. Chained setters collect timeouts, parameters, headers and
 * an optional raw body, and execute passes them to HttpClient. GET sends the params. POST sends
 * the params unless a body is set, in which case the body is sent with the headers and the params
 * are not. Any method string other than exactly "GET" or "POST" sends nothing.
 */
package com.renvozo.openad.common.http;

import java.util.HashMap;
import java.util.Map;

import com.renvozo.openad.common.http.RequestBody2;

public class HttpRequest {

    /**
     * Each request has its own options, and both timeouts stay 0 unless they are set.
     */
    private RequestOptions2 options = new RequestOptions2();

    private String url;
    private String method;
    /**
     * Created on first add, so a request with no params or headers passes null to HttpClient.
     */
    private Map<String, String> params, headers;

    private RequestBody2 body;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public HttpRequest setConnectTimeout(int timeout) {
        options.connectTimeout = timeout;
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        options.readTimeout = timeout;
        return this;
    }

    public HttpRequest addParam(String name, String value) {
        if (params == null) {
            params = new HashMap<>(8);
        }

        // Adding a name again replaces its earlier value, for example addParam("a","1") then
        // addParam("a","2") sends only "2".
        params.put(name, value);
        return this;
    }

    public HttpRequest addParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<>(8);
        }

        this.params.putAll(params);
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        if (headers == null) {
            headers = new HashMap<>(8);
        }

        headers.put(name, value);
        return this;
    }

    public HttpRequest addHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = new HashMap<>(8);
        }

        this.headers.putAll(headers);
        return this;
    }

    public HttpRequest setBody(RequestBody2 body) {
        this.body = body;
        return this;
    }

    public void execute(String tag, ResponseCallback callback) {
        if ("GET".equals(method)) {
            HttpClient.doGet(url, tag, params, headers, options, callback);
        } else if ("POST".equals(method)) {
            // Once a body is set, POST params are not sent at all.
            if (body == null)
                HttpClient.doPost(url, tag, params, headers, options, callback);
            else
                HttpClient.requestWithRawBody(url, tag, body, headers, options, callback);
        }
    }

    public static class RequestOptions2 {
        public int connectTimeout, readTimeout;
    }
}

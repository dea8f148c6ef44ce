/*
 * Runnable that performs one HTTP request on whatever thread executes it and reports the outcome
 * to a ResponseCallback. The constructor used fixes the mode: multipart for uploads, POST for a
 * String or RequestBody2 body, and GET or POST from a method name. run() calls performRequest,
 * which builds a fresh RequestRunner from the progress callback and dispatches on mode, then
 * routes the response to onSuccess or onFailure by its status code. setProgressCallback therefore
 * has to be called before the task starts running.
 */
package com.renvozo.openad.common.http;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.renvozo.openad.common.http.RequestBody2;

/**
 * HTTP Request Task
 */
public class HttpRequestTask implements Runnable {

    //get
    private String method;
    /**
     * These constants only select a branch in performRequest; mode starts as MODE_GET and every
     * constructor overwrites it.
     */
    private static final int MODE_GET = 0;
    //post
    private static final int MODE_POST = 1;
    private RequestBody2 requestBody;
    //上传
    private static final int MODE_MULTIPART = 3;

    private String url;
    private String body;
    private Map<String, String> params;
    private Map<String, String> headers;
    private ResponseCallback callback;
    private HttpRequest.RequestOptions2 progressCallback;

    //上传
    private File file;
    private String mimeType;
    private String fileKey;
    private List<File> fileList;
    private Map<String, File> fileMap;
    // request mode
    private int mode = MODE_GET;

    //上传
    public HttpRequestTask(String url, File file, List<File> fileList, Map<String, File> fileMap, String fileKey, String mimeType,
                           Map<String, String> params,
                           Map<String, String> headers, ResponseCallback callback) {
        this.url = url;
        this.file = file;
        this.fileList = fileList;
        this.fileMap = fileMap;
        this.fileKey = fileKey;
        this.mimeType = mimeType;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        mode = MODE_MULTIPART;
    }

    //post
    public HttpRequestTask(String url, String body, Map<String, String> headers, ResponseCallback callback) {
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
        mode = MODE_POST;
    }

    public HttpRequestTask(String method, String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        // The comparison is exact and case-sensitive: only "GET" gives GET mode, while "get", any
        // other verb or null all become POST.
        if (HttpClient.METHOD_GET.equals(method)) {
            mode = MODE_GET;
        } else {
            mode = MODE_POST;
        }
    }

    //post
    public HttpRequestTask(String url, RequestBody2 requestBody, Map<String, String> headers, ResponseCallback callback) {
        this.url = url;
        this.requestBody = requestBody;
        this.headers = headers;
        this.callback = callback;
        mode = MODE_POST;
    }


    /**
     * A new RequestRunner is made on each call, so progressCallback is read at this moment. In
     * POST mode a non-null requestBody wins over params and body; an unknown mode falls through to
     * GET.
     */
    private HttpResponse performRequest() {
        RequestRunner requestRunner = new RequestRunner(progressCallback);
        HttpResponse httpResponse;
        switch (mode) {
            case MODE_MULTIPART:
                // In multipart mode the callback is also handed to the runner, in addition to the
                // onSuccess or onFailure call made in run.
                httpResponse = requestRunner.multipart(url, file, fileList, fileMap, fileKey, mimeType, params, headers, callback);
                break;
            case MODE_POST:
                if (requestBody != null) {
                    httpResponse = requestRunner.withRawBody(url, requestBody, headers);
                } else {
                    httpResponse = requestRunner.withBody(url, buildBody(params, body), getContentType(params, body), headers);
                }
                break;
            case MODE_GET:
            default:
                httpResponse = requestRunner.get(buildUrl(url, params), headers);
        }
        return httpResponse;
    }

    /**
     * Joins every entry as key=value& after a '?', then drops the last character. For url /p and
     * {a=1, b=2} this gives /p?a=1&b=2, in the map's iteration order; an empty map gives /p? and
     * the trim leaves just /p. Keys and values are appended exactly as given.
     */
    private String buildUrl(String url, Map<String, String> params) {
        if (params != null) {
            String urlWithQuery = url + "?";
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                urlWithQuery += key + "=" + value + "&";
            }
            url = urlWithQuery.substring(0, urlWithQuery.length() - 1);
        }
        return url;
    }

    /**
     * Form-encodes each pair with URLEncoder in UTF-8 and joins them with '&', so {q=a b} becomes
     * q=a+b; an empty map yields an empty string. Null is returned only if the UTF-8 encoding is
     * reported unsupported.
     */
    private String encodeParams(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            boolean firstParam = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!firstParam) {
                    encodedParams.append("&");
                } else {
                    firstParam = false;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
        }
        return null;
    }

    /**
     * Params take precedence when both params and body are set; an empty body string is treated
     * like null.
     */
    private String buildBody(Map<String, String> params, String body) {
        if (params != null) {
            return encodeParams(params);
        } else if (!TextUtils.isEmpty(body)) {
            return body;
        } else {
            return null;
        }
    }

    /**
     * Integer division keeps only the hundreds digit: 204 / 100 = 2 succeeds, while 304 / 100 = 3
     * and a negative code such as -1 / 100 = 0 fail.
     */
    private static boolean isSuccessCode(int responseCode) {
        return responseCode / 100 == 2;
    }

    /**
     * Mirrors buildBody: a form body built from params gets no explicit content type, a non-empty
     * string body is labelled JSON, and no body gets none.
     */
    private String getContentType(Map<String, String> params, String body) {
        if (params != null) {
            return null;
        } else if (!TextUtils.isEmpty(body)) {
            return "application/json;charset=utf-8";
        }
        return null;
    }

    @Override
    public void run() {
        // statusCode is read without a null check, so performRequest has to return a response. A
        // null callback means the request still runs but nobody is notified.
        HttpResponse response = performRequest();
        if (isSuccessCode(response.statusCode)) {
            if (callback!=null) {
                callback.onSuccess(response);
            }
        } else {
            if (callback!=null) {
                callback.onFailure(response);
            }
        }
    }

    public void setProgressCallback(HttpRequest.RequestOptions2 progressCallback) {
        this.progressCallback = progressCallback;
    }
}

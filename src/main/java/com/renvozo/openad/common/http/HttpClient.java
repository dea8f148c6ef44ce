/*
 * Static entry point for HTTP calls: each convenience method fills in nulls for what it omits and
 * funnels into doGet, doPost, requestWithBody, requestWithRawBody or one of the three
 * upload...WithParamsAndHeaders methods. Those build an HttpRequestTask, whose constructor fixes
 * GET, POST or multipart mode, and hand it to the single static RequestExecutor shared by all
 * callers. GET and POST calls go through submitTagged, so a new request with the same non-empty
 * tag cancels the earlier one, and cancel(tag) can stop it. Uploads go through execute, are never
 * tagged and cannot be cancelled by tag.
 */
package com.renvozo.openad.common.http;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.renvozo.openad.common.http.RequestBody2;

/**
 * HTTP utils
 * <br>
 *
 * @see HttpRequestTask
 * @see ResponseCallback
 * @see ResponseCallback.SimpleCallback
 */
public class HttpClient {

    // invalid value
    public static final int INVALID_ID = -1;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String MIME_FILE = "file/*";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_VIDEO = "video/*";
    public static final String MIME_AUDIO = "audio/*";
    public static final MainThreadExecutor dispatcher = new MainThreadExecutor();

    /**
     * Shared by every method here, so tags passed to different methods share one namespace: a GET
     * and a POST given the same tag cancel each other.
     */
    public static final RequestExecutor executor = new RequestExecutor();

    /**
     * cancel http request
     *
     * @param tag tag
     */
    public static void cancel(String tag) {
        // Stops only a GET or POST request submitted with this tag; an empty or null tag does
        // nothing, and a request that has already finished is just dropped from the tag map.
        executor.cancel(tag);
    }

    /**
     * upload File
     *
     * @param url      url
     * @param file     file
     * @param fieldKey request param key
     * @param callback callback
     */
    public static void uploadFile(String url, File file, String fieldKey, String mime,
                                  ResponseCallback callback) {
        // Passes null params, then null headers, down the chain to uploadFileWithParamsAndHeaders.
        uploadFileWithParams(url, file, fieldKey, mime, null, callback);
    }

    /**
     * upload File
     *
     * @param url      url
     * @param file     file
     * @param fieldKey request param key
     * @param callback callback
     */
    public static void uploadFileWithParams(String url, File file,
                                            String fieldKey, String mime, Map<String, String> params,
                                            ResponseCallback callback) {
        uploadFileWithParamsAndHeaders(url, file, fieldKey, mime, params, null, callback);
    }

    /**
     * upload File
     *
     * @param url      url
     * @param file     file
     * @param fieldKey request param key
     * @param callback callback
     */
    public static void uploadFileWithParamsAndHeaders(String url, File file,
                                                      String fieldKey, String mime, Map<String, String> params,
                                                      Map<String, String> headers, ResponseCallback callback) {
        // Only the single-file slot is filled and the list and map slots stay null; the task runs
        // in multipart mode and is queued untagged, so no Future is kept for it.
        HttpRequestTask task = new HttpRequestTask(url, file, null, null, fieldKey, mime, params, headers, callback);
        executor.execute(task);
    }

    //get
    public static void get(String url, String tag, ResponseCallback.SimpleCallback callback) {
        // Chosen over the next overload when the callback is statically a SimpleCallback; both end
        // in doGet with null params, headers and progress callback, so the request sent is the
        // same.
        getWithParams(url, tag, null, callback);
    }

    //get
    public static void get(String url, String tag, ResponseCallback callback) {
        doGet(url, tag, null, null, null, callback);
    }

    public static void getWithParams(String url, String tag, Map<String, String> params,
                                     ResponseCallback.SimpleCallback callback) {
        getWithHeaders(url, tag, params, null, callback);
    }

    public static void getWithParamsListener(String url, String tag, Map<String, String> params,
                                             ResponseCallback callback) {
        doGet(url, tag, params, null, null, callback);
    }

    public static void getWithParamsAndCallback(String url, String tag, Map<String, String> params,
                                                ResponseCallback.DetailCallback callback) {
        // The DetailCallback reaches the task as a plain ResponseCallback; in GET mode the task
        // only calls onSuccess or onFailure on it.
        doGet(url, tag, params, null, null, callback);
    }

    public static void getWithHeaders(String url, String tag, Map<String, String> params,
                                      Map<String, String> headers, ResponseCallback.SimpleCallback callback) {
        doGet(url, tag, params, headers, null, callback);
    }

    public static void getWithCallback(String url, String tag, ResponseCallback.DetailCallback callback) {
        getWithParamsAndCallback(url, tag, null, callback);
    }

    /**
     * In GET mode params are appended to the URL as a query string rather than sent in a body. A
     * null progressCallback is allowed: it is only stored and handed to the RequestRunner when the
     * task runs. submitTagged cancels any earlier task under the same tag before queueing this
     * one.
     */
    public static void doGet(String url, String tag, Map<String, String> params,
                             Map<String, String> headers, HttpRequest.RequestOptions2 progressCallback, ResponseCallback callback) {

        HttpRequestTask httpTask = new HttpRequestTask(METHOD_GET, url, params, headers, callback);
        httpTask.setProgressCallback(progressCallback);
        executor.submitTagged(tag, httpTask);
    }

    public static void requestWithBody(String url, String tag, String body,
                                       Map<String, String> headers, HttpRequest.RequestOptions2 progressCallback, ResponseCallback callback) {
        // The String constructor puts the task in POST mode; a non-empty body is sent with a JSON
        // utf-8 content type, while an empty or null body sends no body and no content type.
        HttpRequestTask httpTask = new HttpRequestTask(url, body, headers, callback);
        httpTask.setProgressCallback(progressCallback);
        executor.submitTagged(tag, httpTask);
    }

    public static void requestWithRawBody(String url, String tag, RequestBody2 body,
                                          Map<String, String> headers, HttpRequest.RequestOptions2 progressCallback, ResponseCallback callback) {
        // The RequestBody2 goes through the runner's raw-body path, which takes precedence over
        // params and body in POST mode.
        HttpRequestTask httpTask = new HttpRequestTask(url, body, headers, callback);
        httpTask.setProgressCallback(progressCallback);
        executor.submitTagged(tag, httpTask);
    }

    public static void postBody(String url, String tag, String body, ResponseCallback callback) {
        // Same as requestWithBody with no headers and no progress callback.
        requestWithBody(url, tag, body, null, null, callback);
    }

    public static void uploadFiles(String url, List<File> fileList, String fieldKey, String mime,
                                   ResponseCallback callback) {
        uploadFilesWithParams(url, fileList, fieldKey, mime, null, callback);
    }

    public static void uploadFilesWithParams(String url, List<File> fileList, String fieldKey, String mime,
                                             Map<String, String> params, ResponseCallback callback) {
        uploadFilesWithParamsAndHeaders(url, fileList, fieldKey, mime, params, null, callback);
    }

    public static void uploadFilesWithParamsAndHeaders(String url, List<File> fileList, String fieldKey, String mime,
                                                       Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // Only the list slot is filled and fieldKey is passed along with it; the task is queued
        // untagged like the other uploads.
        HttpRequestTask task = new HttpRequestTask(url, null, fileList, null, fieldKey, mime, params, headers, callback);
        executor.execute(task);
    }

    public static void uploadFileMap(String url, Map<String, File> fileMap, String mime,
                                     ResponseCallback callback) {
        uploadFileMapWithParams(url, fileMap, mime, null, callback);
    }

    public static void uploadFileMapWithParams(String url, Map<String, File> fileMap, String mime,
                                               Map<String, String> params, ResponseCallback callback) {
        uploadFileMapWithParamsAndHeaders(url, fileMap, mime, params, null, callback);
    }

    public static void uploadFileMapWithParamsAndHeaders(String url, Map<String, File> fileMap, String mime,
                                                         Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // fieldKey is left null here and each file travels with its own map key; queued untagged
        // like the other uploads.
        HttpRequestTask task = new HttpRequestTask(url, null, null, fileMap, null, mime, params, headers, callback);
        executor.execute(task);
    }

    // post
    public static void post(String url, String tag, ResponseCallback callback) {
        postWithParams(url, tag, null, callback);
    }

    public static void postWithParams(String url, String tag, Map<String, String> params, ResponseCallback callback) {
        doPost(url, tag, params, null, null, callback);
    }

    public static void doPost(String url, String tag, Map<String, String> params,
                              Map<String, String> headers, HttpRequest.RequestOptions2 progressCallback, ResponseCallback callback) {
        // POST mode with params: a non-null map is URL-encoded into a form body, so {q=a b}
        // becomes q=a+b, and no content type is passed to the runner; with null params and no body
        // string, the body is null.
        HttpRequestTask httpTask = new HttpRequestTask(METHOD_POST, url, params, headers, callback);
        httpTask.setProgressCallback(progressCallback);
        executor.submitTagged(tag, httpTask);
    }
}

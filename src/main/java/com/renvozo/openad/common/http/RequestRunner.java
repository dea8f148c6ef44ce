/*
 * Sends one request per call and returns the raw HttpResponse without reading its body. get,
 * withBody, withRawBody and multipart only settle a method, a content type and a byte array, and
 * each funnels into perform. perform applies the timeouts and headers, writes the body, and stores
 * the status, length, headers and the open success or error stream. Each failure along the way,
 * including an IOException while building a body, becomes the status -1 response from failed, so
 * callers branch on the status instead of catching.
 */
package com.renvozo.openad.common.http;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Performs one HTTP exchange with HttpURLConnection. A request that cannot be made (bad url, no
 * connection) gives a response with status -1 and the exception set.
 */
public class RequestRunner {

    /**
     * Fifteen seconds, used for either timeout when options are absent or hold a value of zero or
     * less.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private final HttpRequest.RequestOptions2 options;

    public RequestRunner(HttpRequest.RequestOptions2 options) {
        this.options = options;
    }

    public HttpResponse get(String url, Map<String, String> headers) {
        return perform(url, "GET", headers, null, null);
    }

    public HttpResponse withBody(String url, String body, String contentType, Map<String, String> headers) {
        // A null body sends a POST with no body and no Content-Type.
        return perform(url, "POST", headers, contentType,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    public HttpResponse withRawBody(String url, RequestBody2 body, Map<String, String> headers) {
        try {
            return perform(url, "POST", headers, body.contentType(), body.bytes());
        } catch (IOException e) {
            return failed(e);
        }
    }

    public HttpResponse multipart(String url, File file, List<File> fileList, Map<String, File> fileMap,
                                  String fileKey, String mimeType, Map<String, String> params,
                                  Map<String, String> headers, ResponseCallback callback) {
        // A random UUID serves as the boundary, so it is practically certain not to occur inside
        // the parameter or file bytes.
        String boundary = UUID.randomUUID().toString();
        try {
            // The whole multipart body, file contents included, is assembled in memory before
            // perform sends it as one array.
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    out.write(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
                    out.writeBytes("\r\n");
                }
            }
            // keys and files are parallel lists, so index i pairs a part name with a file. The
            // single file and each fileList entry share fileKey, while fileMap entries bring their
            // own names; parts go in the order params, file, fileList, fileMap.
            List<String> keys = new ArrayList<>();
            List<File> files = new ArrayList<>();
            if (file != null) {
                keys.add(fileKey);
                files.add(file);
            }
            if (fileList != null) {
                for (File f : fileList) {
                    keys.add(fileKey);
                    files.add(f);
                }
            }
            if (fileMap != null) {
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    keys.add(entry.getKey());
                    files.add(entry.getValue());
                }
            }
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"" + keys.get(i) + "\"; filename=\"" + f.getName() + "\"\r\n");
                // One mimeType covers every file part; when it is empty, HttpClient.MIME_FILE is
                // used.
                out.writeBytes("Content-Type: " + (TextUtils.isEmpty(mimeType) ? HttpClient.MIME_FILE : mimeType) + "\r\n\r\n");
                try (InputStream in = new FileInputStream(f)) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                }
                out.writeBytes("\r\n");
            }
            // The closing delimiter is the boundary followed by two extra dashes.
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
            return perform(url, "POST", headers, "multipart/form-data; boundary=" + boundary, buffer.toByteArray());
        } catch (IOException e) {
            return failed(e);
        }
    }

    private HttpResponse perform(String url, String method, Map<String, String> headers, String contentType, byte[] body) {
        HttpResponse response = new HttpResponse();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // For example, a connectTimeout of 0 or null options give 15000 ms, while 3000 is kept
            // as is.
            int connectTimeout = options != null && options.connectTimeout > 0 ? options.connectTimeout : DEFAULT_TIMEOUT;
            int readTimeout = options != null && options.readTimeout > 0 ? options.readTimeout : DEFAULT_TIMEOUT;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // setDoOutput must come before getOutputStream. The Content-Type is set after the
            // caller's headers, so it replaces any such header they passed.
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status
            // line.
            response.statusCode = connection.getResponseCode();
            response.contentLength = connection.getContentLengthLong();
            response.headers = connection.getHeaderFields();
            // Integer division keeps 200 to 299 on the success stream: 204 / 100 is 2, while 404 /
            // 100 is 4 and goes to the error stream, which may be null. Either stream is left open
            // for the caller to read and close.
            if (response.statusCode / 100 == 2) {
                response.inputStream = connection.getInputStream();
            } else {
                response.errorStream = connection.getErrorStream();
            }
        } catch (Exception e) {
            return failed(e);
        }
        return response;
    }

    private static HttpResponse failed(Exception e) {
        HttpResponse response = new HttpResponse();
        // -1 is never an HTTP status, so it marks a request that got no answer; the cause is kept
        // in exception.
        response.statusCode = -1;
        response.exception = e;
        return response;
    }
}

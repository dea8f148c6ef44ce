/*
 * Performs a blocking GET through the shared HttpClient and exposes the result through the
 * HttpConnection API. Callers open a URL, set timeouts and headers, then call getResponseCode or
 * getInputStream. Either call runs probeCache, which starts the request and waits on a latch until
 * a success or failure callback fires. The stored response then answers header, length and stream
 * queries. disconnect cancels the request, closes the response and clears the code, so a later
 * probe issues a fresh request.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.openad.common.http.HttpClient;
import com.renvozo.openad.common.http.HttpRequestFactory;
import com.renvozo.openad.common.http.ResponseCallback;
import com.renvozo.openad.common.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class CacheHttpConnection extends HttpConnection implements DnsResolver {

    /**
     * Written by the request callback and read under the instance lock; null until a request
     * succeeds or after disconnect.
     */
    private volatile com.renvozo.openad.common.http.HttpResponse response;
    private volatile long connectTimeout = ConnectionConstants.DEFAULT_CACHE_CONNECT_TIMEOUT;
    private volatile long readTimeout = ConnectionConstants.DEFAULT_CACHE_READ_TIMEOUT;
    /**
     * Request headers; after a response arrives, getHeader reads the response's headers instead.
     */
    private final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    private volatile String url;
    /**
     * Zero means no result yet; disconnect resets it to zero.
     */
    private int responseCode;
    private volatile boolean disconnected;
    /**
     * Set by lookup so that getInetAddresses can later report what was resolved.
     */
    private List<InetAddress> inetAddresses;
    private static final int MAX_RETRIES = 5;

    @Nullable
    private DnsResolver dnsResolver;

    CacheHttpConnection(DnsResolver resolver) {
        this.dnsResolver = resolver;
    }

    /**
     * Holds the instance lock for the whole request, so header reads and disconnect on other
     * threads wait until a callback releases the latch.
     */
    private void probeCache() {
        synchronized (this) {
            // A response already exists, so its code is reused and no new request is sent.
            if (response != null) {
                responseCode = response.statusCode;
                return;
            }

            long startTime = System.currentTimeMillis();
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            try {
                // With no URL no request is made and responseCode keeps its previous value.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // Both timeouts are cast from long to int; the setters keep them at positive
                // values or the 3000/5000 defaults.
                HttpRequestFactory.newGetRequest(url).addHeaders(headers)
                        .setConnectTimeout((int) connectTimeout)
                        .setReadTimeout((int) readTimeout)
                        .execute(null, new ResponseCallback() {
                            // Failure stores the callback's code without a response, then releases
                            // the waiting thread.
                            @Override
                            public void onFailure(int code, String errorMsg) {
                                responseCode = code;
                                HttpClient.cancel(url);
                                LogUtils.e("videocache", "[videocache] test video cache after onFailure." + "code:" + code + ",errorMsg:" + (errorMsg == null ? "null" : errorMsg));
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((com.renvozo.openad.common.http.HttpResponse) response);
                            }

                            // The raw response is passed through unchanged, which is why onSuccess
                            // can cast its argument back to HttpResponse.
                            @Override
                            public Object parseResponse(com.renvozo.openad.common.http.HttpResponse rawResponse) {
                                return toResponse(rawResponse);
                            }


                            public com.renvozo.openad.common.http.HttpResponse toResponse(com.renvozo.openad.common.http.HttpResponse rawResponse) {
                                return rawResponse;
                            }

                            public void handleResponse(com.renvozo.openad.common.http.HttpResponse httpResponse) {
                                response = httpResponse;
                                responseCode = response.statusCode;
                                // The client request for this URL is cancelled once the response
                                // is stored; the response object itself stays open until
                                // disconnect.
                                HttpClient.cancel(url);
                                LogUtils.e("videocache", "[videocache] test video cache after onResponse." + "responseCode:" + responseCode);
                                countDownLatch.countDown();
                            }
                        });

                // Waits with no timeout of its own; it returns only after one of the callbacks
                // counts down.
                countDownLatch.await();

                LogUtils.e("videocache", "[videocache] test video cache after await.");

            } catch (Throwable e) {
                LogUtils.e("[videocache] OkHttpConnect url[" + url + "] Timeout " + (System.currentTimeMillis() - startTime), e);
                // Rethrowing sorts the failure by type. An interrupt while waiting is printed and
                // the thread's interrupt flag is restored. Runtime exceptions and errors propagate after being logged.
                try {
                    throw e;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public int getResponseCode() {
        // A cached code is returned without probing only when logging is enabled; otherwise
        // probeCache runs, and it reuses a stored response if one exists.
        if (responseCode != 0 && LogUtils.isEnabled) {
            return responseCode;
        }
        probeCache();
        return responseCode;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        // Zero or negative falls back to the default; for example, the 1200 default from
        // HttpHelper.RequestParams passes through unchanged.
        connectTimeout = timeout > 0 ? timeout : ConnectionConstants.DEFAULT_CACHE_CONNECT_TIMEOUT;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        // Uses the system resolver when none was given to the constructor.
        inetAddresses = (dnsResolver == null ? SYSTEM : dnsResolver).lookup(hostname);
        return inetAddresses;
    }

    @Override
    public void open(String url) {
        this.url = url;
    }

    @Override
    public void setHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        synchronized (this) {
            // The first value for a name wins; later calls with the same name are ignored.
            if (!headers.containsKey(name)) {
                headers.put(name, value);
            }
        }
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public String getHeader(String name) {
        synchronized (this) {
            // Before a response exists this returns a request header, so Content-Type may echo
            // what was sent.
            return response != null ? response.getHeader(name) : headers != null ? headers.get(name) : null;
        }
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout > 0 ? timeout : ConnectionConstants.DEFAULT_CACHE_READ_TIMEOUT;
    }

    @Override
    public int getContentLength() {
        String headerField = getHeader("Content-Length");
        if (!TextUtils.isEmpty(headerField)) {
            // Returns -1 when the header is missing; a non-numeric value throws
            // NumberFormatException.
            return Integer.valueOf(headerField);
        }
        return -1;
    }

    @Override
    public String getHeadersDump() {
        synchronized (this) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * Returns the response's built headers, or null before a response or after disconnect.
     */
    @Nullable
    @Override
    public Object getCachedData() {
        synchronized (this) {
            return response != null ? response.buildHeaders() : null;
        }
    }

    @Override
    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * Triggers the request if needed; returns null when the request failed or no URL was opened.
     */
    @Override
    public InputStream getInputStream() {
        synchronized (this) {
            probeCache();
            return response != null ? response.inputStream : null;
        }
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        return inetAddresses;
    }

    /**
     * Cancel and close failures are swallowed so that the reset in finally always runs.
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            try {
                if (!TextUtils.isEmpty(getUrl())) {
                    HttpClient.cancel(getUrl());
                }
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                // Errors while closing are ignored; the state is reset below.
            } finally {
                // Clearing both response and code makes the next getResponseCode or getInputStream
                // send a new request.
                response = null;
                disconnected = true;
                responseCode = 0;
            }
        }
    }

    @Override
    public boolean isDisconnected() {
        return disconnected;
    }

    @Override
    public String toString() {
        return "{ isDisConnected:" + isDisconnected() + ",responseCode:" + responseCode + ",url:" + url + ",headers:" + headers.toString() + "}";
    }
}

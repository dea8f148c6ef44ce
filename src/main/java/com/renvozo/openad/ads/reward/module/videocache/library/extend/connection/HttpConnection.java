/*
 * Common contract for the connection implementations used by HttpHelper and the factories. Callers
 * open a URL, then apply timeouts and headers, then read the response code, headers or stream, and
 * finally disconnect. Implementations differ in what the accessors return before a request has
 * run.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

public abstract class HttpConnection {

    public abstract int getResponseCode();

    public abstract void setConnectTimeout(int timeout);

    public abstract void open(String url);

    public abstract void setHeader(String name, String value);

    /**
     * Null keys are skipped; null values are passed on, and each setHeader decides what to do with
     * them.
     */
    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() == null) continue;
            setHeader(entry.getKey(), entry.getValue());
        }
    }

    public abstract String getContentType();

    public abstract String getHeader(String name);

    public abstract void setReadTimeout(int timeout);

    public abstract int getContentLength();

    public abstract String getHeadersDump();

    @Nullable
    public abstract Object getCachedData();

    public abstract String getUrl();

    public abstract InputStream getInputStream() throws IOException;

    public abstract List<InetAddress> getInetAddresses();

    public abstract void disconnect();

    public abstract boolean isDisconnected();

}

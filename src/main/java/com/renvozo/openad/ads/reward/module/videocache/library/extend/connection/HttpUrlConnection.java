/*
 * Adapts java.net.HttpURLConnection to the HttpConnection contract. open creates the underlying
 * connection, and every other method works on it or returns null, 0 or "" when open failed. The
 * response code is cached after the first non-zero read, and I/O errors are rethrown unchecked.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUrlConnection extends HttpConnection {

    private int responseCode;
    private HttpURLConnection connection;
    private boolean disconnected;

    @Override
    public int getResponseCode() {
        try {
            // The underlying call sends the request on first use; a non-zero code is cached so
            // later calls skip it.
            if (responseCode == 0 && connection != null) {
                responseCode = connection.getResponseCode();
            }
            return responseCode;
        } catch (IOException e) {
            // The IOException escapes unchecked, so callers of getResponseCode can still see an
            // IOException.
            throw HttpUrlConnection.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Has an effect only after open; calls made before open are dropped silently.
     */
    @Override
    public void setConnectTimeout(int timeout) {
        if (connection != null) {
            connection.setConnectTimeout(timeout);
        }
    }

    /**
     * A malformed URL or an open failure is printed, and connection stays null, so later calls
     * become no-ops.
     */
    @Override
    public void open(String url) {
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeader(String name, String value) {
        if (connection != null) {
            connection.setRequestProperty(name, value);
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        super.setHeaders(headers);
    }

    @Override
    public String getContentType() {

        if (connection != null) {
            return connection.getContentType();
        }
        return null;
    }

    @Override
    public String getHeader(String name) {
        return connection != null ? connection.getHeaderField(name) : null;
    }

    @Override
    public void setReadTimeout(int timeout) {
        if (connection != null) {
            connection.setReadTimeout(timeout);
        }
    }

    @Override
    public int getContentLength() {
        // Returns 0 without a connection, whereas an open connection reports -1 when the length is
        // unknown.
        return connection != null ? connection.getContentLength() : 0;
    }

    @Override
    public String getHeadersDump() {
        return null;
    }

    @Nullable
    @Override
    public Object getCachedData() {
        return null;
    }

    @Override
    public String getUrl() {
        return connection == null ? "" : connection.getURL().toString();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection != null ? connection.getInputStream() : null;
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        return null;
    }

    @Override
    public void disconnect() {
        // disconnected stays false if open never produced a connection.
        if (connection != null) {
            connection.disconnect();
            disconnected = true;
        }
    }

    @Override
    public boolean isDisconnected() {
        return disconnected;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

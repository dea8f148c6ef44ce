/*
 * Runs a single request through a ConnectionFactory and gathers the outcome into an HttpResponse.
 * fetch calls openConnection, which configures the connection and reads the response code. fetch
 * then reads the whole body as UTF-8 text, and the connection is disconnected once fetch reads the
 * body or openConnection hits an error.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class HttpHelper {

    public HttpHelper() {
    }

    /**
     * Any exception while setting up or fetching the code disconnects the partly built connection
     * and returns null, leaving the response code unset.
     */
    private static HttpConnection openConnection(RequestParams dispatchBean, HttpResponse bean, ConnectionFactory connectionFactory) {
        Map<String, String> headers;
        HttpConnection httpConnection = null;
        try {
            httpConnection = connectionFactory.createConnection();
            httpConnection.open(dispatchBean.url);
            httpConnection.setConnectTimeout(dispatchBean.connectTimeout);
            httpConnection.setReadTimeout(dispatchBean.readTimeout);

            if ((headers = dispatchBean.headers) != null && !headers.isEmpty()) {
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    httpConnection.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // For cache connections this call is what actually sends the request and blocks until
            // it finishes.
            int responseCode = httpConnection.getResponseCode();

            bean.setResponseCode(responseCode);
            return httpConnection;
        } catch (Exception e) {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    public static HttpResponse fetch(ConnectionFactory connectionFactory, RequestParams dispatchBean) {
        HttpResponse bean = new HttpResponse();
        bean.setResponse(null);

        long startTime = System.currentTimeMillis();
        HttpConnection connection = openConnection(dispatchBean, bean, connectionFactory);

        // When opening failed, the response body stays null.
        if (connection != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                // A null stream makes read throw; the catch below leaves the body null and the
                // finally still disconnects.
                inputStream = connection.getInputStream();

                // Reads in 1 KB chunks; a 2500-byte body takes three reads (1024, 1024, 452)
                // before read returns -1.
                byte[] bytes = new byte[1024];
                int i;
                while (-1 != ( i = inputStream.read(bytes))) {
                    byteArrayOutputStream.write(bytes, 0, i);
                    byteArrayOutputStream.flush();
                }
                // The body is decoded as UTF-8 only after all bytes arrive, so multi-byte
                // characters split across chunks decode correctly.
                bean.setResponse(byteArrayOutputStream.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The inner finally makes disconnect run even if closing the streams throws.
                    connection.disconnect();
                }
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        bean.setStatusCode((int) costTime);
        return bean;
    }

    /**
     * Request settings; defaults are 1000 ms read and 1200 ms connect, and headers may stay null.
     */
    public static class RequestParams {
        private int readTimeout = ConnectionConstants.DEFAULT_READ_TIMEOUT;
        private int connectTimeout = ConnectionConstants.DEFAULT_CONNECT_TIMEOUT;
        private String url;
        private Map<String, String> headers;

        public RequestParams(String url) {
            this.url = url;
        }

        public RequestParams(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }
    }
}

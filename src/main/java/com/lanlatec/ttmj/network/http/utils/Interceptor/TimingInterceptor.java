/*
 * Measures how long each call takes, from entering this interceptor until the rest of the chain
 * returns or throws. Failures and elapsed time are both reported to an optional listener.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanlatec.ttmj.network.http.impl.NetworkListener;

public class TimingInterceptor implements Interceptor {

    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long startNs = System.nanoTime();
        Request request = null;
        Response response = null;
        try {
            request = chain.request();
            response = chain.proceed(request);
        } catch (Exception e) {
            if (listener != null) {
                String url = null;
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                listener.onError(url, e);
            }
            throw e;
        } finally {
            long endNS = System.nanoTime();
            if (listener != null) {
                String url = null;
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                // Nanoseconds are divided by 1E06 to give milliseconds, so 2,500,000 ns becomes
                // 2.5.
                listener.onProgress(url, (float) ((endNS - startNs) / 1E06));
            }
        }
        return response;
    }
}

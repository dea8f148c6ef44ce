/*
 * Reports which remote socket served each request: it reads the address and port from the chain's
 * connection route, lets the request proceed, then passes the URL, address and port to an optional
 * listener. Nothing is reported if proceeding throws.
 */
package com.lanlatec.ttmj.network.http.utils.Interceptor;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanlatec.ttmj.network.http.impl.NetworkListener;

public class NetworkReportInterceptor implements Interceptor {

    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = null;
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }
        Response response;
        // This needs a connection on the chain, which OkHttp supplies to network interceptors. The
        // address is captured before the request proceeds.
        InetSocketAddress inetSocketAddress = chain.connection().route().socketAddress();
        response = chain.proceed(request);
        if (listener != null) {
            listener.onConnected(url, inetSocketAddress.getAddress(), inetSocketAddress.getPort());
        }
        return response;
    }


}

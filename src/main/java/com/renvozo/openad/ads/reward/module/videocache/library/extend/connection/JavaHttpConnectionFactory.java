/*
 * Supplies HttpUrlConnection instances and reports network availability through NetworkUtils when
 * a Context was given.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import android.content.Context;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.util.NetworkUtils;

public class JavaHttpConnectionFactory implements ConnectionFactory {

    private Context context;

    public JavaHttpConnectionFactory(){

    }

    public JavaHttpConnectionFactory(Context context){
        this.context = context;
    }

    public HttpUrlConnection createHttpUrlConnection() {
        return new HttpUrlConnection();
    }

    @Override
    public boolean isNetworkAvailable() {
        // Without a Context the network is assumed to be available.
        if (context == null) {
            return true;
        }
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpConnection createConnection() {
        // Each call returns a new, unopened connection.
        return createHttpUrlConnection();
    }
}

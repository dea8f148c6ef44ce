/*
 * Abstraction that lets HttpHelper obtain a connection without knowing its implementation.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

public interface ConnectionFactory {
    boolean isNetworkAvailable();

    HttpConnection createConnection();
}

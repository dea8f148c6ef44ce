/*
 * A ProxyCacheException2 subtype that DataSource2.open2 declares alongside ProxyCacheException4,
 * so callers can tell failures while opening a source apart. Its constructors only forward the
 * message and cause.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheSetupException extends ProxyCacheException2 {

    private static final long serialVersionUID = -2663485337455800302L;

    public ProxyCacheSetupException(String message) {
        super(message);
    }

    public ProxyCacheSetupException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheSetupException(Throwable cause) {
        super(cause);
    }
}

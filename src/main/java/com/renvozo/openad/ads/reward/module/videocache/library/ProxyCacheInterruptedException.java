/*
 * A subtype of ProxyCacheException4 for interruption, so handlers that catch ProxyCacheException4
 * or ProxyCacheException2 also receive it. Its constructors only forward the message and cause.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheInterruptedException extends ProxyCacheException4 {

    public ProxyCacheInterruptedException(String message) {
        super(message);
    }

    public ProxyCacheInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheInterruptedException(Throwable cause) {
        super(cause);
    }
}

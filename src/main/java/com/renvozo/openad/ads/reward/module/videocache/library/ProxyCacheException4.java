/*
 * A specialised ProxyCacheException2 that DataSource2.open2 declares, with
 * ProxyCacheInterruptedException as a further subtype. Its constructors only forward the message
 * and cause.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheException4 extends ProxyCacheException2 {

    private static final long serialVersionUID = 2296112116035367232L;

    public ProxyCacheException4(String message) {
        super(message);
    }

    public ProxyCacheException4(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException4(Throwable cause) {
        super(cause);
    }
}

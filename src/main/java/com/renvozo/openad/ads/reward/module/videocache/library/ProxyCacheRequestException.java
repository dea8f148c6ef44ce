/*
 * Subclass of ProxyCacheException2 whose constructors only pass a message, a cause, or both to the
 * superclass.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheRequestException extends ProxyCacheException2 {

    public ProxyCacheRequestException(String message) {
        super(message);
    }

    public ProxyCacheRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheRequestException(Throwable cause) {
        super(cause);
    }
}

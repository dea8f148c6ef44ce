/*
 * Subclass of ProxyCacheException2 whose constructors only pass a message, a cause, or both to the
 * superclass, with a fixed serialVersionUID.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheSocketException extends ProxyCacheException2 {

    private static final long serialVersionUID = -8764682980721606334L;

    public ProxyCacheSocketException(String message) {
        super(message);
    }

    public ProxyCacheSocketException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheSocketException(Throwable cause) {
        super(cause);
    }
}

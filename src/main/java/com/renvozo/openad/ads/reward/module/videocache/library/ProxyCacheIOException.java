/*
 * A checked IOException subtype for proxy cache I/O failures, so callers can catch cache errors
 * apart from other IOExceptions. Each constructor forwards to the matching IOException
 * constructor.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.IOException;

/**
 * IOException
 */
public class ProxyCacheIOException extends IOException {

    public ProxyCacheIOException() {
        super();
    }

    public ProxyCacheIOException(String message) {
        super(message);
    }

    public ProxyCacheIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheIOException(Throwable cause) {
        super(cause);
    }
}

package com.danikula.videocache;

/**
 * Raised by the chaos dispatcher; a kind of ProxyCacheException.
 */
public class DispatchFailedException extends ProxyCacheException {

    public DispatchFailedException(String message) {
        super(message);
    }
}

package com.danikula.videocache;

/**
 * Raised by the chaos dispatcher; a kind of ProxyCacheException.
 */
public class BitrateNotFoundException extends ProxyCacheException {

    public BitrateNotFoundException(String message) {
        super(message);
    }
}

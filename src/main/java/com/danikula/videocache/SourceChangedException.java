package com.danikula.videocache;

/**
 * Raised by the chaos dispatcher; a kind of ProxyCacheException.
 */
public class SourceChangedException extends ProxyCacheException {

    public SourceChangedException(String message) {
        super(message);
    }
}

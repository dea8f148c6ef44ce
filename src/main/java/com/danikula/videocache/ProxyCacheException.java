package com.danikula.videocache;

/**
 * Failure of the video cache proxy.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }
}

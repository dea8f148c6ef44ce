package com.renvozo.openad.ads.reward.module.videocache.library;

/**
 * Thrown by a sink to end a stream on purpose (a preload that is cancelled, complete or timed out).
 */
public class ProxyCacheStreamException2 extends ProxyCacheException2 {

    public ProxyCacheStreamException2(String message) {
        super(message);
    }
}

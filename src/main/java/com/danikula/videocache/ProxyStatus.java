package com.danikula.videocache;

/**
 * Status of the proxy server (HttpProxyCacheServer.getStatus()): the number of preload tasks waiting
 * or running.
 */
public class ProxyStatus {

    public final int pendingPreloads;

    public ProxyStatus(int pendingPreloads) {
        this.pendingPreloads = pendingPreloads;
    }
}

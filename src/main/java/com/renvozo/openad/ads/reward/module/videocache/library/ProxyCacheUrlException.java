/*
 * An IOException that also carries the URL it concerns, readable through getUrl. The constructor
 * takes the message before the URL.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.IOException;

/**
 * url异常
 */
public class ProxyCacheUrlException extends IOException {
    private String url;

    public ProxyCacheUrlException( String message,String url) {
        super(message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}

/*
 * Mutable holder for one URL that a DispatchListener returns; it starts null.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher;

public class DispatchedUrl {
    private String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Wraps one mutable URL string; the constructor goes through setUrl, so both ways of setting store
 * the value the same way, null included.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean;

public class UrlHolder {

    private String url;

    public UrlHolder(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

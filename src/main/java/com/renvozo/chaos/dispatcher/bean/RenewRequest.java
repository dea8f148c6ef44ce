package com.renvozo.chaos.dispatcher.bean;

/**
 * Request to renew the dispatch URL of one video, named by its request key.
 */
public class RenewRequest {

    private final String requestKey;

    public RenewRequest(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getRequestKey() {
        return requestKey;
    }
}

package com.renvozo.openad.ads.reward.module.videocache.library.extend;

/**
 * A dispatch request that failed; code is the HTTP status or the cause's own code.
 */
public class DispatchException extends Exception {
    private final int code;

    public DispatchException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

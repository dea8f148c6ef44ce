package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.IOException;

/**
 * Root of the video cache's exceptions (ProxyCacheException4, ...Setup/Request/Socket). An
 * IOException, so cache failures travel the same paths as socket and file errors.
 */
public class ProxyCacheException2 extends IOException {

    public ProxyCacheException2(String message) {
        super(message);
    }

    public ProxyCacheException2(Throwable cause) {
        super(cause);
    }

    public ProxyCacheException2(String message, Throwable cause) {
        super(message, cause);
    }
}

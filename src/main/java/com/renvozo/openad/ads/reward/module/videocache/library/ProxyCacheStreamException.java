/*
 * An IOException subtype for output stream failures that carries only a message.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import java.io.IOException;

/**
 * 输出流异常
 */
public class ProxyCacheStreamException extends IOException {

    public ProxyCacheStreamException(String message) {
        super(message);
    }

}

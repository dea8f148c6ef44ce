/*
 * Callback that supplies replacement dispatch URLs for a registration holder and an error code,
 * and receives error reports.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.UrlHolder;

public interface DispatchListener {
    DispatchedUrl createDispatchUrl(UrlHolder holder, int error);

    void reportError(Throwable exception, String extra);
}

/*
 * Holds one PlayRequest built from an original video URL, whose play URL is later replaced by the
 * dispatcher's URL, plus a DefaultProxyPlayer whose download error state feeds toString.
 */
package com.renvozo.openad.ads.reward.module.videocache;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy.DefaultProxyPlayer;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy.PlayRequest;

public class VideoCacheProxy {
    /**
     * proxy，转换的url
     */
    private PlayRequest proxy;
    /**
     * 错误信息
     */
    private final DefaultProxyPlayer errorInfo = new DefaultProxyPlayer();


    public VideoCacheProxy(String url) {
        createProxy(url);
    }

    private void createProxy(String url) {
        // An empty URL leaves proxy null, so getProxy returns null and updateUrl does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.proxy = new PlayRequest(url, "");
    }

    public PlayRequest getProxy() {
        return proxy;
    }

    public void updateUrl(String url) {
        if (proxy != null) {
            proxy.setPlayUrl(url);
        }
    }

    public DefaultProxyPlayer getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "VideoCacheProxyImpl{" +
                "mChaosPlayerProcessor=" + "isProxyError():" + errorInfo.isDownloadError() + ",ErrorCode" + errorInfo.getErrorCode() +
                '}';
    }

}

/*
 * Implements the video cache operations by forwarding them to one shared proxy controller obtained
 * from VideoCacheHolder. The constructor prepares the cache folder and fetches the controller.
 * Each method checks its inputs before delegating.
 */
package com.renvozo.openad.ads.reward.module.videocache.proxy;

import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.CacheListener;
import com.renvozo.openad.ads.reward.module.videocache.library.PreloadConfig;
import com.renvozo.openad.ads.reward.module.videocache.library.ProxyController;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.proxy.PlayRequest;
import com.renvozo.openad.common.util.FileUtils;
import com.renvozo.openad.data.SdkContext;

import java.io.File;

/**
 * 默认视频缓存的实现方式
 **/
public class DefaultVideoCacheProxy implements VideoCacheProxy {
    private final ProxyController proxyServer;

    public DefaultVideoCacheProxy() {
        // Builds the openad/reward_video folder path under the SD card path and creates it before
        // asking for the controller. The holder keeps its first controller, so this folder only
        // takes effect if no controller existed yet.
        String path = FileUtils.getSDCardPath() + File.separator + "openad" + File.separator + "reward_video" + File.separator;
        FileUtils.ensureDir(path);
        this.proxyServer = VideoCacheHolder.getInstance(SdkContext.getInstance().getContext(), new File(path));
    }

    @Override
    public void registerListener(CacheListener listener, String url) {
        if (proxyServer != null) {
            proxyServer.registerCacheListener(listener, url);
        }
    }

    @Override
    public boolean isCached(String url) {
        // A null or empty url yields false without querying the controller.
        if (proxyServer != null && !TextUtils.isEmpty(url)) {
            return proxyServer.isCached(url);
        }
        return false;
    }

    @Override
    public void unregisterListener(CacheListener listener, String url) {
        if (proxyServer != null) {
            proxyServer.unregisterCacheListener(listener, url);
        }

    }

    @Override
    public void preload(PlayRequest playRequest) {
        // Requests without an original url are ignored. The preload runs with no headers and
        // priority Thread.MIN_PRIORITY + 1, which is 2.
        if (playRequest != null && !TextUtils.isEmpty(playRequest.getOriginalUrl())) {
            PreloadConfig preloadConfig = new PreloadConfig(playRequest.getOriginalUrl());
            preloadConfig.setHeaders(null);
            preloadConfig.setLimit(-1);
            preloadConfig.setTimeout(-1);
            preloadConfig.setPriority(Thread.MIN_PRIORITY + 1);
            proxyServer.preload(preloadConfig);
        }
    }

    @Override
    public String getProxyUrl(com.renvozo.openad.ads.reward.module.videocache.VideoCacheProxy videoCacheSource) {
        // Returns an empty string unless the source, its error info and its proxy are all
        // non-null. Otherwise the error info resolves the play url from the SDK context, the
        // shared controller and that proxy.
        if (videoCacheSource != null && videoCacheSource.getErrorInfo() != null && videoCacheSource.getProxy() != null) {
            return videoCacheSource.getErrorInfo().resolvePlayUrl(SdkContext.getInstance().getContext(), proxyServer, videoCacheSource.getProxy());
        }
        return "";
    }


    @Override
    public void evict(PlayRequest playRequest) {
        // Requests without an original url are ignored; otherwise the cached entry for that url is
        // removed, passing true to the controller.
        if (playRequest != null && !TextUtils.isEmpty(playRequest.getOriginalUrl())) {
            proxyServer.removeCache(playRequest.getOriginalUrl(), true);
        }
    }
}

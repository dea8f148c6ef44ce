/*
 * Holds one process-wide proxy cache server, built lazily with double-checked locking on the
 * factory class. shutdown stops the server and clears the field so that the next getProxy builds a
 * new one.
 */
package com.lanlatec.ttmj.util.videocache.proxy;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.ChaosSettings;
import com.lanlatec.app.util.Logger;

import java.io.File;

/**
 * 媒资缓存工厂定制类
 */
public class ProxyCacheFactory {

    private static final boolean DEBUG = Logger.enabled;

    /**
     * volatile, so a thread passing the unlocked null check sees a fully built server.
     */
    private static volatile HttpProxyCacheServer proxyServer = null;

    /**
     * Only the context and directory from the call that creates the server are used. Later calls
     * return the existing server whatever they pass.
     */
    public static HttpProxyCacheServer getProxy(final Context app, final File cacheRoot) {
        if (proxyServer == null) {
            synchronized (ProxyCacheFactory.class) {
                if (proxyServer == null) {
                    createProxy(app, cacheRoot);
                }
            }
        }
        return proxyServer;
    }

    private static void createProxy(final Context app, final File cacheRoot) {
        try {
            proxyServer = new HttpProxyCacheServer.Builder(app)
                    .cacheDirectory(cacheRoot)
                    .maxCacheSize(1024 * 1024 * 1024L)
                    .build();
            if (DEBUG) {
                ChaosSettings.setLogEnabled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void shutdown() {
        if(proxyServer != null){
            proxyServer.shutdown();
            // Clearing the field lets a later getProxy create a fresh server.
            proxyServer = null;
        }
    }
}

package com.lanlatec.ttmj.util.videocache.proxy;

import android.content.Context;

import com.danikula.videocache.k_2;
import com.renvozo.chaos.b_2;
import com.lanlatec.app.util.Logger;

import java.io.File;

/**
 * 媒资缓存工厂定制类
 */
public class ProxyCacheFactory {

    private static final boolean DEBUG = Logger.enabled;

    private static volatile k_2 proxyServer = null;

    public static k_2 getProxy(final Context app, final File cacheRoot) {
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
            proxyServer = new k_2.b_2(app)
                    .d(cacheRoot)
                    .i(1024 * 1024 * 1024L)
                    .b();
            if (DEBUG) {
                b_2.z(true);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void shutdown() {
        if(proxyServer != null){
            proxyServer.C();
            proxyServer = null;
        }
    }
}

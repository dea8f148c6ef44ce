package com.renvozo.openad.ads.reward.module.videocache.library;

import com.renvozo.openad.common.util.LogUtils;

/**
 * Preloads the head of a video through the proxy's own cache, with no client attached: the bytes
 * go to a PreloadLimiter, which ends the run at the config's limit, timeout or cancel.
 */
public class Preloader {

    public static class PreloadTask implements Runnable {
        private final PreloadConfig config;
        private final ProxyController controller;

        public PreloadTask(PreloadConfig config, ProxyController controller) {
            this.config = config;
            this.controller = controller;
        }

        public PreloadConfig getConfig() {
            return config;
        }

        @Override
        public void run() {
            if (config.isCancelled()) {
                return;
            }
            try {
                controller.processPreload(config);
            } catch (ProxyCacheStreamException2 e) {
                // the limiter's normal way to end a preload
                if (LogUtils.isEnabled) LogUtils.d("[videocache] preload end: " + e.getMessage());
            } catch (Throwable e) {
                LogUtils.w("[videocache] preload failed " + config.getUrl() + " " + e);
            }
        }

        @Override
        public String toString() {
            return "PreloadTask{" + config.getUrl() + "}";
        }
    }
}

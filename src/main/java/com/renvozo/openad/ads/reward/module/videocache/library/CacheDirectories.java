/*
 * Resolves the video cache directory as a video-cache folder inside the app cache directory. It
 * prefers the external per-app cache when external storage is mounted, then falls back to the
 * internal cache dir, and as a last resort to a fixed relative path.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.content.Context;
import android.os.Environment;

import com.renvozo.openad.common.util.LogUtils;

import java.io.File;

/**
 * 获取缓存文件夹
 */
public final class CacheDirectories {

    private static final String CACHE_DIR_NAME = "video-cache";

    public static File getVideoCacheDir(Context appContext) {
        File cacheDir = getBaseCacheDir(appContext, true);
        return new File(cacheDir, CACHE_DIR_NAME);
    }

    private static File getBaseCacheDir(Context context, boolean preferExternal) {
        String result = "";
        // If the storage state lookup throws NullPointerException, result stays empty, so the
        // mounted check fails and internal storage is used.
        try {
            result = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {
        }
        File appCacheDir = preferExternal && Environment.MEDIA_MOUNTED.equals(result)
                ? getExternalCacheDir(context)
                : null;

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            if (LogUtils.isEnabled)
                LogUtils.w("[videocache] Can't define system cache directory! '" + cacheDirPath + "%s' will be used.");
            appCacheDir = new File(cacheDirPath);
        }

        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // Creates the folder on first use. Returning null when creation fails makes the caller
        // fall back to internal storage.
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            if (LogUtils.isEnabled)
                LogUtils.w("[videocache] Unable to create external cache directory");
            return null;
        }

        return appCacheDir;
    }
}

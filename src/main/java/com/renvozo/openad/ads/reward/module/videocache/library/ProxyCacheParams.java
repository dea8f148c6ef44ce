/*
 * Bundles the fixed settings one proxy cache instance needs: context, cache directory, file name
 * generator, callback and storage helpers, a range-request object, a connection factory and the
 * validation flag. getCacheFile maps each URL to a file in the cache directory through the
 * generator.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.content.Context;

import com.evdezo.HttpRangeRequest;
import com.renvozo.openad.ads.reward.module.videocache.library.extend.connection.ConnectionFactory;
import com.renvozo.openad.ads.reward.module.videocache.library.file.FileCallback;
import com.renvozo.openad.ads.reward.module.videocache.library.file.FileNameGenerator2;
import com.renvozo.openad.ads.reward.module.videocache.library.storage.SourceInfoCache;

import java.io.File;

/**
 * 核心数据结构
 */
class ProxyCacheParams {

    public final File cacheDirectory;
    public final FileNameGenerator2 fileNameGenerator;
    public final SourceInfoCache diskUsageStrategy;
    public final FileCallback sourceInfoStorage;
    public final Context context;
    public final boolean validateCache;
    public final ConnectionFactory progressListener;
    private final HttpRangeRequest diskLruCache;

    /**
     * Arguments come in a different order from the field declarations. The FileCallback comes
     * before the SourceInfoCache, followed by the range-request object and then the
     * ConnectionFactory, so check the types when adding parameters.
     */
    ProxyCacheParams( Context contex, File cacheDirectory, FileNameGenerator2 fileNameGenerator, FileCallback sourceInfoStorage,
                      SourceInfoCache diskUsageStrategy, HttpRangeRequest diskLruCache,ConnectionFactory progressListener, boolean validateCache) {
        this.diskLruCache = diskLruCache;
        this.context = contex;
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
        this.sourceInfoStorage = sourceInfoStorage;
        this.diskUsageStrategy = diskUsageStrategy;
        this.progressListener = progressListener;
        this.validateCache = validateCache;
    }

    HttpRangeRequest getDiskLruCache() {
        return diskLruCache;
    }

    File getCacheFile(String url) {
        // The file name comes only from the generator's output for the URL, so URLs that it maps
        // to the same name share one file.
        String fileName = fileNameGenerator.generateFileName(url);
        return new File(cacheDirectory, fileName);
    }

}

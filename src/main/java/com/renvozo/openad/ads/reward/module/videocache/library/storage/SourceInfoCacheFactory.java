/*
 * Returns either the no-op cache or the SQLite-backed SourceInfoDatabase; each call builds a new
 * instance.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.storage;

import android.content.Context;

public class SourceInfoCacheFactory {

    public static SourceInfoCache createNoOpCache() {
        return new NoOpSourceInfoCache();
    }

    public static SourceInfoCache create(Context context) {
        return new SourceInfoDatabase(context);
    }

}

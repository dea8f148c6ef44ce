/*
 * Holds a source's cache key, URL, length and MIME type. The url and length stay mutable, while
 * the key and MIME type are fixed.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.openad.ads.reward.module.videocache.library.extend.process.DispatchUrlBuilder;

/**
 * Information about source: its url, length, mime-type.
 */
public class SourceInfo {
    public final String cacheKey;
    public String url;
    public int length;
    public final String mime;

    public SourceInfo(String url, int length, String mime) {
        this(url, null, length, mime);
    }

    public SourceInfo(String cacheKey, String newUrl, int length, String mime) {
        this.cacheKey = cacheKey;
        this.url = newUrl;
        this.length = length;
        this.mime = mime;
    }

    public static String buildCacheKey(String string) {
        // Uses the url query parameter when it is present and nonempty, otherwise the whole
        // string. A wrapped link such as ...?url=X and X itself therefore produce the same key.
        Uri uri = Uri.parse(string);
        String innerUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(innerUrl)) {
            innerUrl = string;
        }
        return DispatchUrlBuilder.generateKey(innerUrl);
    }

    @Override
    public String toString() {
        // The cache key is left out of this text.
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}

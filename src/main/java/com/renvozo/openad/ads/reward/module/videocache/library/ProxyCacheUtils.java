/*
 * Static helpers for the proxy cache: guessing a mime type from a URL's extension, closing a
 * stream without throwing, URL form coding in UTF-8, and naming a cache entry by the MD5 of its
 * URL.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Helpers of the proxy cache: mime guess, quiet close, url coding and cache names.
 */
public class ProxyCacheUtils {

    public static String guessMime(String url) {
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(extension) ? null : mimeTypes.getMimeTypeFromExtension(extension);
    }

    public static void closeQuietly(InputStream in) {
        // The cast picks the Closeable overload; without it the call would resolve to this method
        // again.
        closeQuietly((Closeable) in);
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String encode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException("Error encoding url", e);
        }
    }

    static String decode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    /**
     * MD5 of the url in lower-case hex, e.g. 32 characters for any url.
     */
    public static String toCacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The formatter treats a negative byte as unsigned, so each byte gives exactly two
                // hex digits.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

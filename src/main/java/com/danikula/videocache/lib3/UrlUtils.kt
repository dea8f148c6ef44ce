/*
 * Helpers that percent-encode and decode URL text and reduce a URL to the parts used for naming
 * and matching. Several of them read a "url" query parameter as the real target URL.
 */
package com.danikula.videocache.lib3

import android.net.Uri
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtils {
    @JvmStatic
    fun decodeUrl(url: String?): String? {
        try {
            // UTF-8 is always supported, so the wrapped exception is not expected in practice.
            return URLDecoder.decode(url, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Error decoding url", e)
        }
    }

    @JvmStatic
    fun encodeUrl(url: String?): String? {
        try {
            // Uses form encoding, so spaces become '+' rather than %20.
            return URLEncoder.encode(url, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Error encoding url", e)
        }
    }

    /**
     * Drops the query and the scheme, then everything up to the first '/' (the host). For example,
     * "v/a/b.mp4?t=1" gives "a/b.mp4", and "http://v/a/b.mp4" too.
     */
    @JvmStatic
    fun getFileName(url: String): String {
        var url = url
        url = getUrlWithoutQuery(url).substringAfter("://")
        if (url.indexOf("/") > -1) {
            url = url.substring(url.indexOf("/") + 1)
        }
        return url
    }

    @JvmStatic
    fun getRealUrl(url: String): String {
        val parsedUri = Uri.parse(url)
        val realUrl = parsedUri.getQueryParameter("url")
        return if (!TextUtils.isEmpty(realUrl)) realUrl!! else url
    }

    @JvmStatic
    fun getUrlWithoutQuery(url: String): String {
        // Removes everything from the first '?' on; an empty input gives "".
        return if (!TextUtils.isEmpty(url)) url.replace("\\?.*".toRegex(), "") else ""
    }

    @JvmStatic
    fun getPureUrl(url: String): String {
        val parsedUri = Uri.parse(url)
        val realUrl = parsedUri.getQueryParameter("url")
        val newUrl = if (!TextUtils.isEmpty(realUrl)) realUrl!! else url
        return getUrlWithoutQuery(newUrl)
    }
}

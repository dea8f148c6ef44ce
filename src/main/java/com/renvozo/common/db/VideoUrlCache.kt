/*
 * Keeps two small in-memory LRU maps, one of stream urls and one of SourceInfo objects, both keyed
 * by UrlUtils.getFileName of the caller's url, so any urls that map to the same key share an
 * entry. urlCache holds at most 3 entries and sourceCache 20, and the least recently used entry is
 * evicted first.
 */
package com.renvozo.common.db

import androidx.collection.LruCache
import com.danikula.videocache.lib3.UrlUtils
import com.renvozo.chaos.http.SourceInfo

/**
 * 以 url 换算出的 key 缓存视频地址和源信息
 */
object VideoUrlCache {
    private val urlCache = LruCache<String, String>(3)
    private val sourceCache = LruCache<String, SourceInfo>(20)

    @JvmStatic
    fun getUrl(url: String?): String? {
        if (url == null) return null
        val key = UrlUtils.getFileName(url)
        synchronized(urlCache) {
            return urlCache.get(key)
        }
    }

    @JvmStatic
    fun getSource(url: String?): SourceInfo? {
        if (url == null) return null
        val key = UrlUtils.getFileName(url)
        return sourceCache.get(key)
    }

    @JvmStatic
    fun getCachedUrls():ArrayList<String>?{
        var result:ArrayList<String>? = null
        // Returns null rather than an empty list when nothing is cached. The values are read from
        // a snapshot copy, so the loop does not see puts made while it runs.
        if (urlCache.size() > 0){
            val list = ArrayList<String>()
            synchronized(urlCache){
                urlCache.snapshot().entries.forEach {
                    list.add(it.value)
                }
            }
            result = list
        }
        return result
    }

    @JvmStatic
    fun putUrl(key: String?, url: String?) {
        if (key == null || url == null) return
        // Only absolute http or https urls are stored. Anything else is dropped silently, so a
        // later getUrl for that key still returns null.
        if(!url.startsWith("http://")&&!url.startsWith("https://"))return
        val key1 = UrlUtils.getFileName(key)
        synchronized(urlCache) {
            urlCache.put(key1, url)
        }
    }

    @JvmStatic
    fun putSource(url: String?, source: SourceInfo?) {
        if (url == null || source == null) return
        val key = UrlUtils.getFileName(url)
        sourceCache.put(key, source)
    }
}

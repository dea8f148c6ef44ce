/*
 * Holds one URL entry with its ttl, its prefix and the time it was recorded, and decides whether
 * it has expired.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import androidx.annotation.Keep
import java.io.Serializable
import org.json.JSONObject

@Keep
class UrlBean(url: String, ttl: Int, urlPrefix: String, updateTime: String) : Serializable {
    /**
     *
     * url
     */
    var url: String

    /**
     * ttl
     */
    var ttl: Int = 0

    /**
     * urlPrefix
     */
    var urlPrefix: String

    /**
     * updateTime
     */
    var updateTime: String

    init {
        this.url = url
        this.ttl = ttl
        this.urlPrefix = urlPrefix
        this.updateTime = updateTime
    }

    /**
     * 是否过期
     */
    fun isOutOfDate(): Boolean {
        // updateTime is epoch milliseconds as text and ttl is in seconds. With updateTime 1000000
        // and ttl 60, the entry expires once the clock passes 1060000.
        return (updateTime.toLong() + ttl * 1000L < System.currentTimeMillis())
    }

    override fun toString(): String {
        return "url = " + url + " , ttl = " + ttl + "  , updateTime = " + updateTime + " , outOfDate " + isOutOfDate() + " , prefix " + urlPrefix
    }

    companion object {

        private const val FIELD_URL = "url"

        private const val FIELD_TTL = "ttl"

        private const val FIELD_URL_PREFIX = "url_prefix"

        fun parse(jsonObject: JSONObject): UrlBean {
            val url: String = jsonObject.optString(FIELD_URL)
            val ttl: Int = jsonObject.optInt(FIELD_TTL)
            val urlPrefix: String = jsonObject.optString(FIELD_URL_PREFIX)
            // The update time is not read from JSON; it is stamped with the current time when the
            // entry is parsed.
            val updateTime: String = System.currentTimeMillis().toString()
            return UrlBean(url, ttl, urlPrefix, updateTime)
        }
    }
}

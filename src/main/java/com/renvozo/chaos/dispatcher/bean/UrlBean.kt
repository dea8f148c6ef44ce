/*
 * Holds one candidate URL from a dispatch answer together with its lifetime, and reports whether
 * that lifetime has passed. parse stamps each entry with the current time, so the ttl counts from
 * when the response was read.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep
import com.renvozo.chaos.utils.LogUtils2
import java.io.Serializable
import java.net.URI
import org.json.JSONObject

@Keep
class UrlBean : Serializable {
    var url: String? = null
    var ttl = 0
    var url_prefix: String? = null
    var updateTime: String? = null

    constructor() {}
    constructor(url: String, ttl: Int, urlPrefix: String, updateTime: String) {
        this.url = url
        this.ttl = ttl
        url_prefix = urlPrefix
        this.updateTime = updateTime
    }

    /**
     * updateTime is epoch milliseconds as text and ttl is in seconds. For example, updateTime
     * "1000000" with ttl 60 expires at 1060000 ms. A null updateTime counts from 0.
     */
    val isOutOfDate: Boolean
        get() = ((if (updateTime != null) updateTime!!.toLong() else 0L)
                + ttl * 1000L < System.currentTimeMillis())

    /**
     * Reads the clock through isOutOfDate, so two calls can give different text.
     */
    override fun toString(): String {
        return "url = " +
                url +
                " , ttl = " +
                ttl +
                "  , updateTime = " +
                updateTime +
                " , outOfDate " +
                isOutOfDate +
                " , url_prefix " +
                url_prefix
    }

    companion object {
        private const val FIELD_URL = "url"
        private const val FIELD_TTL = "ttl"
        private const val FIELD_URL_PREFIX = "url_prefix"
        fun parse(jsonObject: JSONObject): UrlBean? {
            // The null fallback makes a missing url key return null instead of "".
            var url = jsonObject.optString(FIELD_URL, null)
            if (url != null) {
                url = url.trim()
            } else {
                return null
            }
            try {
                // URI.create only checks syntax. An invalid URL throws, is logged, and yields
                // null.
                URI.create(url)
                // A missing ttl reads as 0, which makes the entry out of date as soon as the clock
                // moves past the parse time.
                val ttl = jsonObject.optInt(FIELD_TTL)
                val url_prefix = jsonObject.optString(FIELD_URL_PREFIX)
                val updateTime = System.currentTimeMillis().toString()
                return UrlBean(url, ttl, url_prefix, updateTime)
            } catch (throwable: Throwable) {
                LogUtils2.debug("parse gslb result error:" + throwable.message)
            }
            return null
        }
    }
}

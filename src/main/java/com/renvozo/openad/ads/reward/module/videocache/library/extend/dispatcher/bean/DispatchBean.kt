/*
 * Holds the URL list and file variants recorded for one source address, and builds them from JSON.
 * parse looks up the entry keyed by the source address in a root object. parseObject then turns
 * that entry's urls array into UrlBean items and its optional files array into FileBean items. An
 * entry with no urls yields null rather than a bean, so callers can treat null as no usable data.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import androidx.annotation.Keep
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Keep
class DispatchBean(sourceUrl: String, urls: Array<UrlBean>, files: Array<FileBean>) :
    Serializable {
    /**
     * 源地址
     */
    var sourceUrl: String

    /**
     * url列表
     */
    var urls: Array<UrlBean>

    /**
     * 多文件
     */
    var files: Array<FileBean>

    var optimalFile: FileBean? = null

    init {
        this.sourceUrl = sourceUrl
        this.urls = urls
        this.files = files
    }

    /**
     * Lists only the URL entries, in the form [{...},{...}]; files are left out.
     */
    override fun toString(): String {
        var content = "["
        for(index in urls.indices) {
            content += "{" + urls[index].toString() + "}"
            if(index < urls.size - 1) {
                content += ","
            }
        }
        return "$content]"
    }

    companion object {

        /**
         * urls
         */
        private const val FIELD_URLS = "urls"

        /**
         * files
         */
        private const val FIELD_FILES = "files"

        /**
         * 解析json
         */
        fun parse(json: String, sourceUrl: String): DispatchBean? {
            try {
                val root = JSONObject(json)
                // optJSONObject gives null when the source key is missing, and parseObject turns
                // that null into a null result.
                return parseObject(root.optJSONObject(sourceUrl), sourceUrl)
            } catch(e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * 解析json
         */
        fun parseObject(jsonObject: JSONObject?, sourceUrl: String): DispatchBean? {
            jsonObject ?: return null
            val urlJsonArray: JSONArray? = jsonObject.optJSONArray(FIELD_URLS)
            // A missing urls array and an empty one both reject the entry.
            if(urlJsonArray == null || urlJsonArray.length() == 0) {
                return null
            }
            val beans = ArrayList<UrlBean>()
            var length = urlJsonArray.length()
            for(i in 0 until length) {
                val urlObj = urlJsonArray.optJSONObject(i)
                beans.add(UrlBean.parse(urlObj))
            }
            // The files array is optional; without it the bean gets an empty files array.
            val filesJsonArray: JSONArray? = jsonObject.optJSONArray(FIELD_FILES)
            val fileBeans = ArrayList<FileBean>()
            if(filesJsonArray != null) {
                length = filesJsonArray.length()
                for(i in 0 until length) {
                    val fileObj = filesJsonArray.optJSONObject(i)
                    fileBeans.add(FileBean.parse(fileObj))
                }
            }
            return DispatchBean(
                sourceUrl, beans.toTypedArray(), fileBeans.toTypedArray()
            )
        }
    }

}

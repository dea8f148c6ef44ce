/*
 * Holds one dispatch answer: a source URL key, the candidate URL entries and the file variants,
 * all built from a JSON response by the companion parsers. The string parser takes the first
 * top-level key and passes its object to the JSONObject parser. That parser drops unusable URL
 * entries and returns null when no URL list exists. optimalFile is never set by this code and is
 * left out of serialization.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep
import java.io.Serializable
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

@Keep
class DispatchBean : Serializable {
    var sourceUrl: String? = null
    var urls: Array<UrlBean>? = null
    var files: Array<FileBean>? = null

    @Transient
    var optimalFile: FileBean? = null

    constructor() {}
    constructor(sourceUrl: String, urls: Array<UrlBean>, files: Array<FileBean>) {
        this.sourceUrl = sourceUrl
        this.urls = urls
        this.files = files
    }

    /**
     * Prints urls and files as comma-separated lists with each element wrapped in braces; a null
     * array prints as [].
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("[")
        if (urls != null) {
            for (i in urls!!.indices) {
                sb.append("{").append(urls!![i].toString()).append("}")
                if (i < urls!!.size - 1) {
                    sb.append(",")
                }
            }
        }
        sb.append("] , files=")
        sb.append("[")
        if (files != null) {
            for (i in files!!.indices) {
                sb.append("{").append(files!![i].toString()).append("}")
                if (i < files!!.size - 1) {
                    sb.append(",")
                }
            }
        }
        sb.append("] , optimalFile=")
                .append(optimalFile)
        return sb.toString()
    }

    companion object : Serializable {
        const val FIELD_URLS = "urls"
        const val FIELD_FILES = "files"
        @JvmStatic
        fun parse(str: String, sourceUrl: String): DispatchBean? {
            var bean: DispatchBean? = null
            // Malformed JSON is printed to the error stream and the method returns null.
            try {
                val jsonObject = JSONObject(str)
                val it = jsonObject.keys()
                var key = sourceUrl
                // The first key the iterator yields is used whatever sourceUrl is. sourceUrl only
                // becomes the key when the object is empty, and then optJSONObject finds nothing,
                // so null is returned.
                if (it.hasNext()) {
                    key = it.next()
                }
                val object2 = jsonObject.optJSONObject(key)
                bean = parse(object2, key)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return bean
        }

        @JvmStatic
        fun parse(jsonResponse: JSONObject?, sourceUrl: String): DispatchBean? {
            if (jsonResponse == null) {
                return null
            }
            val urlsArray = jsonResponse.optJSONArray(FIELD_URLS)
            // A missing or empty urls array makes the whole result null, even when files are
            // present.
            if (urlsArray == null || urlsArray.length() == 0) {
                return null
            }
            val urls: MutableList<UrlBean> = LinkedList()
            var i = 0
            val ni = urlsArray.length()
            while (i < ni) {
                val urlObject = urlsArray.optJSONObject(i)
                val bean = UrlBean.parse(urlObject)
                if (bean != null && bean.url_prefix != null) urls.add(bean)
                i++
            }
            val filesArray = jsonResponse.optJSONArray(FIELD_FILES)
            // A missing files array gives an empty array rather than null.
            val files = arrayListOf<FileBean>()
            if (filesArray != null) {
                var i = 0
                val ni = filesArray.length()
                while (i < ni) {
                    val fileObject = filesArray.optJSONObject(i)
                    files.add(FileBean.Companion.parse(fileObject))
                    i++
                }
            }
            val result = urls.toTypedArray()
            val resultFiles = files.toTypedArray()
            return DispatchBean(sourceUrl, result, resultFiles)
        }
    }
}

/*
 * Describes one video file variant by filename, codec, resolution and bitrate. It converts to and
 * from JSON with the same four keys, so encode output can be read back by parse.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean

import androidx.annotation.Keep
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * 文件信息
 */
@Keep
class FileBean(
    /**
     * 文件文件路径
     */
    var filename: String, codec: String,
    /**
     * 文件画质信息
     */
    var resolution: Int,
    /**
     * 文件bitrate
     */
    var bitrate: Int) : Serializable {

    /**
     * 编码字段
     */
    var codec: String

    init {
        this.codec = codec
    }

    override fun toString(): String {
        return "filename = $filename, codec = $codec, resolution = $resolution, bitrate = $bitrate"
    }

    fun encode(): JSONObject {
        val jsonObject = JSONObject()
        // A JSONException stops the puts and returns the object with only the fields written so
        // far.
        try {
            jsonObject.put(FIELD_FILENAME, filename)
            jsonObject.put(FIELD_CODEC, codec)
            jsonObject.put(FIELD_RESOLUTION, resolution)
            jsonObject.put(FIELD_BITRATE, bitrate)
        } catch(e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    companion object {

        private const val FIELD_FILENAME = "filename"

        private const val FIELD_CODEC = "codec"

        private const val FIELD_RESOLUTION = "resolution"

        private const val FIELD_BITRATE = "bitrate"

        /**
         * Missing keys do not fail: optString gives an empty string, and optInt gives 0 for absent
         * or non-numeric values.
         */
        fun parse(jsonObject: JSONObject): FileBean {
            val filename: String = jsonObject.optString(FIELD_FILENAME)
            val codec: String = jsonObject.optString(FIELD_CODEC)
            val resolution: Int = jsonObject.optInt(FIELD_RESOLUTION)
            val bitrate: Int = jsonObject.optInt(FIELD_BITRATE)
            return FileBean(filename, codec, resolution, bitrate)
        }
    }
}

/*
 * Describes one file variant of a dispatch answer by name, codec, resolution and bitrate, and
 * converts it to and from a flat JSONObject that uses those four keys.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

@Keep
class FileBean : Serializable {
    var filename: String? = null
    var codec: String? = null
    var resolution = 0
    var bitrate = 0

    constructor() {}
    constructor(filename: String, codec: String, resolution: Int, bitrate: Int) {
        this.filename = filename
        this.codec = codec
        this.resolution = resolution
        this.bitrate = bitrate
    }

    /**
     * Overwrites all four fields from bean, so this bean ends up equal in content to the source.
     */
    fun copyForm(bean: FileBean) {
        filename = bean.filename
        codec = bean.codec
        resolution = bean.resolution
        bitrate = bean.bitrate
    }

    /**
     * In org.json, putting a null value removes the key, so a null filename or codec is simply
     * absent from the result.
     */
    fun encode(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(FIELD_FILENAME, filename)
            jsonObject.put(FIELD_CODEC, codec)
            jsonObject.put(FIELD_RESOLUTION, resolution)
            jsonObject.put(FIELD_BITRATE, bitrate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    override fun toString(): String {
        return "{" +
                "filename = " +
                filename +
                ", codec = " +
                codec +
                ", resolution = " +
                resolution +
                ", bitrate = " +
                bitrate +
                "}"
    }

    companion object {
        private const val FIELD_FILENAME = "filename"
        private const val FIELD_CODEC = "codec"
        private const val FIELD_RESOLUTION = "resolution"
        private const val FIELD_BITRATE = "bitrate"

        /**
         * Missing keys become "" for the strings and 0 for the ints, so the fields are never null.
         * Encoding a bean with a null codec and parsing it back therefore yields codec "".
         */
        fun parse(jsonObject: JSONObject): FileBean {
            val filename = jsonObject.optString(FIELD_FILENAME)
            val codec = jsonObject.optString(FIELD_CODEC)
            val resolution = jsonObject.optInt(FIELD_RESOLUTION)
            val bitrate = jsonObject.optInt(FIELD_BITRATE)
            return FileBean(filename, codec, resolution, bitrate)
        }
    }
}

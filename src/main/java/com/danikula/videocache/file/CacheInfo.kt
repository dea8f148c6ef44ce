/*
 * Holds a cached file's size, its FileBean and the byte ranges already stored, and converts them
 * to and from JSON. Slices are written as one flat array of numbers, start then end for each
 * range, and read back in pairs. Decode fills an existing CacheInfo rather than creating one.
 */
package com.danikula.videocache.file

import com.renvozo.chaos.dispatcher.bean.FileBean
import com.renvozo.chaos.utils.LogUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CacheInfo {
    var fileSize = 0
    var fileBean: FileBean? = null
    var slices: ArrayList<Slice>? = null


    /**
     * Slices are left out of this text form.
     */
    override fun toString(): String {
        return "{" +
                KEY_FILE_SIZE + "=" + fileSize +
                "," + KEY_FILE_BEAN + "=" + fileBean +
                '}'
    }

    companion object {

        private const val KEY_FILE_SIZE = "fileSize"
        private const val KEY_FILE_BEAN = "fileBean"
        private const val KEY_SLICES = "slices"

        /**
         * Decoded slices are appended to any already in info.slices; the list is not cleared
         * first.
         */
        fun decode(info: CacheInfo, jsonObject: JSONObject) {
            info.fileSize = jsonObject.optInt(KEY_FILE_SIZE, 0)
            val fileBeanObj = jsonObject.optJSONObject(KEY_FILE_BEAN)
            if (fileBeanObj != null){
                info.fileBean = FileBean.parse(fileBeanObj)
            }
            val slicesObj = jsonObject.optJSONArray(KEY_SLICES)
            // The slices list is guaranteed non-null after decode, even when the array is then
            // rejected.
            if (info.slices == null) {
                info.slices = ArrayList()
            }

            // An odd-length array cannot be split into start/end pairs, so the whole array is
            // ignored; for example, [0, 100, 200] adds nothing.
            if (slicesObj == null || slicesObj.length() == 0 || slicesObj.length() % 2 != 0) {
                if (LogUtils2.isLogEnabled()) {
                    LogUtils2.log("decode failed ! empty json array")
                }
                return
            }
            // If a non-integer entry throws partway through, the pairs read before it stay in the
            // list.
            try {
                var i = 0
                // Steps two entries at a time: [0, 100, 200, 300] yields Slice(0, 100) and
                // Slice(200, 300).
                while (i < slicesObj.length()) {
                    val start = slicesObj.getInt(i)
                    val end = slicesObj.getInt(i + 1)
                    info.slices?.add(Slice(start, end))
                    i += 2
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                if (LogUtils2.isLogEnabled()) {
                    LogUtils2.logException("CacheInfo json decode", e)
                }
            }
        }

        fun encode(info: CacheInfo): String? {
            val jsonObj = JSONObject()
            try {
                jsonObj.put(KEY_FILE_SIZE, info.fileSize)
                jsonObj.put(KEY_FILE_BEAN, info.fileBean?.encode())
                val slicesArray = JSONArray()
                info.slices?.forEach{
                    // Empty or reversed ranges are dropped, so Slice(5, 5) and Slice(9, 3) never
                    // reach the JSON.
                    if (it.end <= it.start) {
                        return@forEach
                    }
                    slicesArray.put(it.start)
                    slicesArray.put(it.end)
                }
                jsonObj.put(KEY_SLICES, slicesArray)
                return jsonObj.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
                LogUtils2.logException("CacheInfo json encode", e)
            }
            return null
        }
    }
}

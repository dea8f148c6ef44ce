/*
 * Stores what is known about a cached file (its total size, its FileBean and the byte ranges
 * already cached) and converts it to and from a JSON string. encode writes the ranges as one flat
 * array of start and end pairs. decode reads that array back two numbers at a time into FileSlice
 * objects. decode updates an existing CacheInfo in place rather than creating one.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.file

import androidx.annotation.Nullable
import com.renvozo.openad.ads.reward.module.videocache.library.extend.dispatcher.bean.FileBean
import com.renvozo.openad.common.util.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 缓存文件总数据内含文件大小 分片信息 下载文件信息
 */
class CacheInfo {
    /**
     * 文件总大小
     */
    var fileSize = 0
    /**
     * 文件信息
     */
    var fileBean: FileBean? = null
    /**
     * 已经缓存的区间
     */
    var slices: ArrayList<FileSlice>? = null

    companion object Codec {
        /**
         * 文件大小
         */
        private const val KEY_FILE_SIZE = "fileSize"

        /**
         * 文件信息
         */
        private const val KEY_FILE_BEAN = "fileBean"

        /**
         * 分片信息
         */
        private const val KEY_SLICES = "slices"

        /**
         * 编码
         */
        @Nullable
        fun encode(info: CacheInfo): String? {
            val jsonObject = JSONObject()
            try {
                jsonObject.put(KEY_FILE_SIZE, info.fileSize)
                // With no fileBean the put gets null, which leaves the key out of the object.
                jsonObject.put(KEY_FILE_BEAN, info.fileBean?.encode())
                val buffers = JSONArray()
                info.slices?.let {
                    for (slice in it) {
                        // Empty or inverted ranges are dropped, so slices (0,100) and (200,150)
                        // encode as [0,100].
                        if (slice.end <= slice.start) {
                            continue
                        }
                        buffers.put(slice.start)
                        buffers.put(slice.end)
                    }
                }
                jsonObject.put(KEY_SLICES, buffers)
                return jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
                LogUtils.e("[videocache] CacheInfo json encode", e)
            }
            return null
        }

        /**
         * 解码
         */
        fun decode(info: CacheInfo, jsonObject: JSONObject) {
            info.fileSize = jsonObject.optInt(KEY_FILE_SIZE, 0)
            val bean = jsonObject.optJSONObject(KEY_FILE_BEAN)
            if (bean != null) {
                info.fileBean = FileBean.parse(bean)
            }
            val buffers = jsonObject.optJSONArray(KEY_SLICES)
            // slices is made non-null even when the array is unusable, so callers get an empty
            // list in that case.
            if (info.slices == null) {
                info.slices = ArrayList()
            }
            // An odd count would leave a start without its end, so the whole array is ignored.
            if (buffers == null || buffers.length() == 0 || buffers.length() % 2 != 0) {
                return
            }
            try {
                var index = 0
                while (index < buffers.length()) {
                    val start = buffers.getInt(index)
                    val end = buffers.getInt(index + 1)
                    // Pairs are appended to any slices already present rather than replacing them.
                    // If a value is not an int, the pairs read before it stay in the list.
                    info.slices!!.add(FileSlice(start, end))
                    index += 2
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                if (LogUtils.isEnabled) {
                    LogUtils.e("[videocache]  CacheInfo json decode", e)
                }
            }
        }
    }
}

/*
 * Turns a batch of records into one JSON array request body. Each map goes through the shared Gson
 * instance into a JSON object, is added to the array, and the result is logged formatted and sent
 * as UTF-8 bytes.
 */
package com.lanlatec.report.config.encode

import com.blankj.utilcode.util.JsonUtils
import com.google.gson.JsonArray
import com.lanlatec.report.logger.ReportLogger
import com.lanlatec.report.network.GsonHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.ByteString.Companion.encodeUtf8

class JsonEncoder : Encoder {

    companion object {
        private const val TAG = "JsonEncoder"
        private const val CONTENT_TYPE = "application/json;charset=utf-8"
    }

    override fun encode(dataList: List<HashMap<String, Any?>>): RequestBody? {
        val jsonArray = JsonArray()
        dataList.forEach {
            jsonArray.add(GsonHolder.getGson().toJsonTree(it.toMap()).asJsonObject)
        }
        val json = jsonArray.toString()
        ReportLogger.debug(TAG, "encode called json\n ${JsonUtils.formatJson(json)}\n")
        // An empty list still gives a body, the two-character array "[]", never null.
        return json.encodeUtf8().toRequestBody(CONTENT_TYPE.toMediaType())
    }
}

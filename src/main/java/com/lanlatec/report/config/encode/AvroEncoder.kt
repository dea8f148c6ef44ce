package com.lanlatec.report.config.encode

import com.lanlatec.report.logger.ReportLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AvroEncoder(private val schemaFilePath: String) : Encoder {

    companion object {
        private const val TAG = "AvroEncoder"
        const val CONTENT_TYPE = "application/octet-stream"
    }

    override fun encode(dataList: List<HashMap<String, Any?>>): RequestBody? {
        ReportLogger.debug(TAG, "encode called")
        // A null result from AvroEncoder2 is returned as a null body, so callers get no
        // RequestBody to send.
        return AvroEncoder2.encode2(dataList, schemaFilePath)?.let {
            it.toRequestBody(CONTENT_TYPE.toMediaType())
        }
    }
}

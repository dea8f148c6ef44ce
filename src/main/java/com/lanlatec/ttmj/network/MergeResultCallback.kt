/*
 * Turns a MergeResultEntity response into a WorkModel built from response.data?.opus and delivers
 * that model to the caller. If no model comes back, the caller gets onError with code -1. Bodies
 * of failed responses are not forwarded.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.network.entity.MergeResultEntity
import com.lanlatec.app.util.Logger

class MergeResultCallback(private val callback: ResultCallback<WorkModel>) : GsonResponseCallback<MergeResultEntity>() {
    override fun onFailure(code: Int, msg: String, body: MergeResultEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // Only the code and message are passed on, because the caller expects a WorkModel rather
        // than the raw entity.
        callback.onError(code, msg, null)
    }

    override fun onSuccess(response: MergeResultEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)
        // fromOpus receives null when either data or opus is missing. Here, only a null return
        // from it is treated as an error.
        val model = WorkModel.fromOpus(response.data?.opus)
        if (model != null) {
            callback.onSuccess(model)
        } else {
            // This error is reported directly rather than through onFailure, so it is not logged
            // as a failure.
            callback.onError(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
        }
    }
}

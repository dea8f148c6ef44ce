/*
 * Relays upload parameter responses to a ResultCallback, logging each failure or success before
 * forwarding it without change.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.UploadParamEntity
import com.lanlatec.app.util.Logger

class UploadParamCallback(
    private val callback: ResultCallback<UploadParamEntity>
) : GsonResponseCallback<UploadParamEntity>() {

    /**
     * After logging, forwards code, message and the nullable entity to onError unchanged.
     */
    override fun onFailure(code: Int, message: String, entity: UploadParamEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * Logs the entity's string form, then passes the same instance to onSuccess.
     */
    override fun onSuccess(entity: UploadParamEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}

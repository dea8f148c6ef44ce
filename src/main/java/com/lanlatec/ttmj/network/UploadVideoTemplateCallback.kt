/*
 * Connects the video template upload response to a ResultCallback, logging every outcome first and
 * then delegating it unchanged to the wrapped callback.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.UploadVideoTemplateEntity
import com.lanlatec.app.util.Logger

class UploadVideoTemplateCallback(
    private val callback: ResultCallback<UploadVideoTemplateEntity>
) : GsonResponseCallback<UploadVideoTemplateEntity>() {

    /**
     * The code and message are logged, then sent with the possibly null entity to onError.
     */
    override fun onFailure(code: Int, message: String, entity: UploadVideoTemplateEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * Logs the entity text before giving the same object to the caller's onSuccess.
     */
    override fun onSuccess(entity: UploadVideoTemplateEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}

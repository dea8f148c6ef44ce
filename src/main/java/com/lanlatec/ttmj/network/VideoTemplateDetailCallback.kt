/*
 * Passes video template detail responses through to a ResultCallback, logging each outcome before
 * delegating it without altering any value.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.VideoTemplateDetailEntity
import com.lanlatec.app.util.Logger

class VideoTemplateDetailCallback(
    private val callback: ResultCallback<VideoTemplateDetailEntity>
) : GsonResponseCallback<VideoTemplateDetailEntity>() {

    /**
     * Failure code, message and the nullable entity reach onError exactly as received, after the
     * log line.
     */
    override fun onFailure(code: Int, message: String, entity: VideoTemplateDetailEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * Logs the entity via its string form, then hands that same object to the wrapped onSuccess.
     */
    override fun onSuccess(entity: VideoTemplateDetailEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}

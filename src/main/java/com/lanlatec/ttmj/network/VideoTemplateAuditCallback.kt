/*
 * Relays VideoTemplateAuditEntity responses from a GsonResponseCallback to the wrapped
 * ResultCallback. Each failure or success is logged at debug level first, then passed through
 * unchanged.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.VideoTemplateAuditEntity
import com.lanlatec.app.util.Logger

class VideoTemplateAuditCallback(private val callback: ResultCallback<VideoTemplateAuditEntity>) : GsonResponseCallback<VideoTemplateAuditEntity>() {

    override fun onFailure(code: Int, msg: String, entity: VideoTemplateAuditEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
            code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
            msg)
        // The entity may be null here, and it is forwarded as is along with the code and message.
        callback.onError(code, msg, entity)
    }

    override fun onSuccess(entity: VideoTemplateAuditEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity)
        callback.onSuccess(entity)
    }
}

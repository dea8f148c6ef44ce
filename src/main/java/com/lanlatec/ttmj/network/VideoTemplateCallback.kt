/*
 * Adapts a GsonResponseCallback for video template responses to a ResultCallback: each outcome is
 * logged at debug level and then forwarded unchanged to the wrapped callback.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.VideoTemplateEntity
import com.lanlatec.app.util.Logger

class VideoTemplateCallback(private val callback: ResultCallback<VideoTemplateEntity>) :
    GsonResponseCallback<VideoTemplateEntity>() {

    override fun onSuccess(entity: VideoTemplateEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        callback.onSuccess(entity)
    }

    /**
     * On failure the entity may be null; it is forwarded as is with the code and message that were
     * logged.
     */
    override fun onFailure(code: Int, message: String, entity: VideoTemplateEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, entity)
    }
}

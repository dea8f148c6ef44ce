/*
 * Adapts a GsonResponseCallback for multi-audit results to a ResultCallback: both outcomes are
 * logged at debug level first, then the entity is passed on unchanged to the wrapped callback.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MagicFaceMultiAuditResultEntity
import com.lanlatec.app.util.Logger

class MagicFaceAuditCallback2(private val callback: ResultCallback<MagicFaceMultiAuditResultEntity>) :
    GsonResponseCallback<MagicFaceMultiAuditResultEntity>() {

    override fun onSuccess(entity: MagicFaceMultiAuditResultEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        callback.onSuccess(entity)
    }

    /**
     * The entity may be null on failure and is forwarded as is, together with the code and message
     * that were logged.
     */
    override fun onFailure(code: Int, message: String, entity: MagicFaceMultiAuditResultEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, entity)
    }
}

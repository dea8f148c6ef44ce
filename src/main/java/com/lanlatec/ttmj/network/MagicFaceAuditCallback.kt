/*
 * Passes the review result for a special effect from the Gson callback to a ResultCallback,
 * logging the failure code and message or the success response before each hand-off. Nothing is
 * stored or changed.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MagicFaceAuditResultEntity
import com.lanlatec.app.util.Logger

/**
 * 特效审核
 */
class MagicFaceAuditCallback(private val callback: ResultCallback<MagicFaceAuditResultEntity>) : GsonResponseCallback<MagicFaceAuditResultEntity>() {
    override fun onFailure(code: Int, msg: String, body: MagicFaceAuditResultEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // The body may be null and is passed on as received.
        callback.onError(code, msg, body)
    }

    /**
     * The audit result entity is delivered whole, so the caller must read the verdict from it.
     */
    override fun onSuccess(response: MagicFaceAuditResultEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)
        callback.onSuccess(response)
    }
}

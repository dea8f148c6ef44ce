/*
 * Relays a CanAssociateEntity result to a ResultCallback without changing it, logging the failure
 * code and message or the success response first.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.CanAssociateEntity
import com.lanlatec.app.util.Logger

class CanAssociateCallback(private val callback: ResultCallback<CanAssociateEntity>) : GsonResponseCallback<CanAssociateEntity>() {
    override fun onFailure(code: Int, msg: String, body: CanAssociateEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // The parsed body may be null, and it is handed on as is so the caller can still read any
        // detail the server returned with the error.
        callback.onError(code, msg, body)
    }

    /**
     * Success adds no checks and no storage, so the response object reaches the caller exactly as
     * parsed.
     */
    override fun onSuccess(response: CanAssociateEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)

        callback.onSuccess(response)
    }
}

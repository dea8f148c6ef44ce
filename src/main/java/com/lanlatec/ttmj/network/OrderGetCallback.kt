/*
 * Relays OrderGetEntity responses from a GsonResponseCallback to the given ResultCallback, logging
 * each outcome at debug level before forwarding it.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.OrderGetEntity
import com.lanlatec.app.util.Logger

class OrderGetCallback(private val callback: ResultCallback<OrderGetEntity>) : GsonResponseCallback<OrderGetEntity>() {

    override fun onFailure(code: Int, msg: String, entity: OrderGetEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // The code, message and possibly null entity reach onError as received, with no retry or
        // translation.
        callback.onError(code, msg, entity)
    }

    override fun onSuccess(entity: OrderGetEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity)
        callback.onSuccess(entity)
    }
}

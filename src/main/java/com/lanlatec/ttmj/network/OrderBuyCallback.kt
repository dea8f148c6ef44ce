/*
 * Adapts a GsonResponseCallback for order purchase responses to a ResultCallback: each success or
 * failure is logged at debug level, then handed to the wrapped callback without change.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.OrderBuyEntity
import com.lanlatec.app.util.Logger

class OrderBuyCallback(private val callback: ResultCallback<OrderBuyEntity>) :
    GsonResponseCallback<OrderBuyEntity>() {

    override fun onSuccess(entity: OrderBuyEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        callback.onSuccess(entity)
    }

    /**
     * A null entity on failure is passed to onError as is, along with the logged code and message.
     */
    override fun onFailure(code: Int, message: String, entity: OrderBuyEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, entity)
    }
}

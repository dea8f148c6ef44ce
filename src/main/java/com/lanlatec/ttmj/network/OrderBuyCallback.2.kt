package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.OrderBuyEntity
import com.lanlatec.app.util.Logger

class OrderBuyCallback(private val callback: ResultCallback<OrderBuyEntity>) : GsonResponseCallback<OrderBuyEntity>() {

    override fun onError(code: Int, msg: String, entity: OrderBuyEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        callback.onError(code, msg, entity)
    }

    override fun onSuccess(entity: OrderBuyEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity)
        callback.onSuccess(entity)
    }
}

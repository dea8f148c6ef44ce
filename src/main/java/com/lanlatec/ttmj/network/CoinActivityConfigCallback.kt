/*
 * Bridges the coin activity config response to a ResultCallback, logging each outcome before
 * forwarding it unchanged to the wrapped callback.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.CoinActivityConfigEntity
import com.lanlatec.app.util.Logger

class CoinActivityConfigCallback(
    private val callback: ResultCallback<CoinActivityConfigEntity>
) : GsonResponseCallback<CoinActivityConfigEntity>() {

    /**
     * The entity may be null here and is passed to onError as received, after the code and message
     * are logged.
     */
    override fun onFailure(code: Int, message: String, entity: CoinActivityConfigEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$code"+StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$message")
        callback.onError(code, message, entity)
    }

    /**
     * Logs the entity's string form, then hands the same instance to onSuccess.
     */
    override fun onSuccess(entity: CoinActivityConfigEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf())+"$entity")
        callback.onSuccess(entity)
    }
}

/*
 * Bridges a CoinSendEntity response to the caller's ResultCallback. Each result is logged to the
 * debug log with decoded labels and is then forwarded without change, so the caller sees exactly
 * what the parser produced.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.CoinSendEntity
import com.lanlatec.app.util.Logger

class CoinSendForwardCallback(private val callback: ResultCallback<CoinSendEntity>) :
    GsonResponseCallback<CoinSendEntity>() {

    override fun onFailure(code: Int, message: String, data: CoinSendEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, data)
    }

    /**
     * The success path passes the entity as it is; it is only read here, to build the log text.
     */
    override fun onSuccess(data: CoinSendEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + data
        )
        callback.onSuccess(data)
    }

}

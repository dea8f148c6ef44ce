/*
 * Forwards CoinOrderGetEntity responses to a ResultCallback, logging each outcome through
 * Logger.debug before the hand-off and keeping no state of its own.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.CoinOrderGetEntity
import com.lanlatec.app.util.Logger

class CoinOrderGetCallback(private val callback: ResultCallback<CoinOrderGetEntity>) : GsonResponseCallback<CoinOrderGetEntity>() {
    override fun onFailure(code: Int, msg: String, body: CoinOrderGetEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // Code, message and the possibly null body all pass through unchanged.
        callback.onError(code, msg, body)
    }

    /**
     * No validation happens here, so any check on the order data is left to the caller.
     */
    override fun onSuccess(response: CoinOrderGetEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)
        callback.onSuccess(response)
    }
}

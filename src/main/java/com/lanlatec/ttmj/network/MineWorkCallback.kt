/*
 * Relays MineWorkEntity responses from a GsonResponseCallback to the given ResultCallback, logging
 * each outcome at debug level before forwarding it.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MineWorkEntity
import com.lanlatec.app.util.Logger

class MineWorkCallback(private val callback: ResultCallback<MineWorkEntity>) : GsonResponseCallback<MineWorkEntity>() {

    override fun onFailure(code: Int, msg: String, entity: MineWorkEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        // The failure code, message and possibly null entity are passed on unchanged, so the
        // caller sees exactly what the parser reported.
        callback.onError(code, msg, entity)
    }

    override fun onSuccess(entity: MineWorkEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity)
        callback.onSuccess(entity)
    }
}

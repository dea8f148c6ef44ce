package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.network.entity.MergeJobEntity
import com.lanlatec.app.util.Logger

class MergeJobCallback(private val callback: ResultCallback<Int>) : GsonResponseCallback<MergeJobEntity>() {

    override fun onError(code: Int, msg: String, entity: MergeJobEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        callback.onError(code, msg, null)
    }

    override fun onSuccess(entity: MergeJobEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity)
        entity.data?.jobId ?. let {
            callback.onSuccess(it)
        } ?:run {
            callback.onError(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
        }
    }
}

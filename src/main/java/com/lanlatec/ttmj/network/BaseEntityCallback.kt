/*
 * Adapts a ResultCallback of BaseEntity to the Gson response base class. A failure is logged with
 * its code and message and passed on with its body. A success is logged, then
 * UserDataManager.clearUserData runs, and only after that does the wrapped callback hear of it.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.Logger

/**
 * BaseEntity api调用callback
 */
class BaseEntityCallback constructor(private val callback: ResultCallback<BaseEntity>) :
        GsonResponseCallback<BaseEntity>() {

    override fun onFailure(code: Int, msg: String, body: BaseEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        callback.onError(code, msg, body)
    }

    override fun onSuccess(response: BaseEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)
        // The local user data is wiped before callback.onSuccess is called, so the caller already
        // sees the cleared state when its success handler runs.
        UserDataManager.clearUserData()
        callback.onSuccess(response)
    }
}

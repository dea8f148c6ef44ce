/*
 * Wraps a ResultCallback for a BaseEntity request whose success clears the locally held user data;
 * both outcomes are logged at debug level and forwarded to the wrapped callback.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.Logger

class UserDataRefreshCallback(private val callback: ResultCallback<BaseEntity>) :
    GsonResponseCallback<BaseEntity>() {

    override fun onSuccess(entity: BaseEntity) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + entity
        )
        // Clearing comes before onSuccess, so the caller already sees the cleared state; a failure
        // leaves user data untouched.
        UserDataManager.clearUserData()
        callback.onSuccess(entity)
    }

    override fun onFailure(code: Int, message: String, entity: BaseEntity?) {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                    + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + message
        )
        callback.onError(code, message, entity)
    }
}

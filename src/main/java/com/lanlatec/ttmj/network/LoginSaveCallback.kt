/*
 * On a successful login response, builds a UserModel from it, saves that user through the local
 * source of AppDatabaseManager, and only then reports success. Failures, including a response that
 * cannot become a UserModel, reach the caller through onError.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.app.util.Logger

class LoginSaveCallback(private val callback: ResultCallback<LoginEntity>) : GsonResponseCallback<LoginEntity>() {
    override fun onFailure(code: Int, msg: String, body: LoginEntity?) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + code
                + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg)
        callback.onError(code, msg, body)
    }

    override fun onSuccess(response: LoginEntity) {
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response)

        // A null from fromLoginEntity counts as a failure with code -1 and a null body. It is
        // routed through this class's own onFailure, so it is logged the same way as a server
        // error.
        val userModel = UserModel.fromLoginEntity(response)
        if (userModel == null) {
            onFailure(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
        } else {
            // The user is saved before callback.onSuccess runs, so the caller can read the stored
            // user at once.
            AppDatabaseManager.getInstance().getLocalSource().saveUser(userModel)
            callback.onSuccess(response)
        }
    }
}

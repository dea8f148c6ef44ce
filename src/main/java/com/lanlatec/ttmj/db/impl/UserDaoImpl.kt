/*
 * Keeps the current user in MmkvStore under one key and mirrors every save or clear into a
 * nullable live stream, so observers and direct reads share one record.
 */
package com.lanlatec.ttmj.db.impl

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.db.dao.UserDao
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

class UserDaoImpl : UserDao {

    companion object {
        // Storage key of the cached user
        private val userKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    private val userLiveData =
        UnPeekLiveData.Builder<UserModel>().setAllowNullValue(true).create()

    /**
     * Queues the stored user, or null when none is saved, on each call, so a new observer receives
     * the persisted value.
     */
    override fun observeUser(): LiveData<UserModel?> {
        userLiveData.postValue(getUser())
        return userLiveData
    }

    /**
     * The id is set first, so models built afterwards with default ids, such as CoinEventModel,
     * take this user's uuid.
     */
    override fun saveUser(model: UserModel) {
        UserDataManager.userId = model.uuid
        MmkvStore.putParcelable(userKey, model)
        userLiveData.postValue(model)
    }

    override fun clearUser() {
        MmkvStore.remove(userKey)
        userLiveData.postValue(null)
    }

    override fun getUser(): UserModel? = MmkvStore.getParcelable(userKey, UserModel::class.java)

}

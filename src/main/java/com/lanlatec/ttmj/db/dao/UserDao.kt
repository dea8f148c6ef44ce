/*
 * Contract for getting, observing, saving and clearing one stored user; reads may yield null.
 */
package com.lanlatec.ttmj.db.dao

import androidx.lifecycle.LiveData
import com.lanlatec.ttmj.db.model.UserModel

interface UserDao {
    fun getUser(): UserModel?

    fun observeUser(): LiveData<UserModel?>

    fun saveUser(model: UserModel)

    fun clearUser()
}

/*
 * After StartupLogTask, gives UserDataManager.userName a default when it is empty, taking the
 * origin channel or, if that is empty too, a decoded fallback.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.AppConstants

class UserInfoInitTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun getDependencies(): List<Class<out StartupTask>> {
        val result = mutableListOf<Class<out StartupTask>>()
        result += StartupLogTask::class.java
        return result
    }

    override fun execute() {
        if (UserDataManager.userName.isEmpty()) {
            val channelName = AppConstants.originChannel
            // Example: an empty userName with originChannel abc becomes abc. A non-empty userName
            // is left untouched.
            UserDataManager.userName = if (channelName.isEmpty()) StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()) else channelName
        }
    }
}

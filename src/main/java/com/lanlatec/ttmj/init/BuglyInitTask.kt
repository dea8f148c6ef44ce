/*
 * Initializes Bugly crash reporting with a decoded app ID and a UserStrategy built from
 * UserDataManager fields, after TrackingInitTask has run.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.tencent.bugly.crashreport.CrashReport

class BuglyInitTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun getDependencies(): List<Class<out StartupTask>> {
        val result = mutableListOf<Class<out StartupTask>>()
        result += TrackingInitTask::class.java
        return result
    }

    override fun execute() {
        val context = getContext()
        // Initialize Bugly (Tencent Crash Reporting)
        val appId = StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())
        val strategy = CrashReport.UserStrategy(getContext())
        // coverUrl serves both as the device ID here and as the user ID set after init, and
        // userName becomes the app channel, so these fields should be populated before this task
        // runs.
        strategy.setDeviceID(UserDataManager.coverUrl)
        strategy.setAppChannel(UserDataManager.userName)
        CrashReport.initCrashReport(context, appId, false, strategy)
        CrashReport.setUserId(UserDataManager.coverUrl)
    }
}

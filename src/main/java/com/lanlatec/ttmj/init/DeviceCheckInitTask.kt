/*
 * A startup task, declared to depend on StartupLogTask, that refreshes the device id through
 * DeviceIdProvider when a stored release string differs from Build.VERSION.RELEASE or a second
 * stored value is empty.
 */
package com.lanlatec.ttmj.init

import android.os.Build
import android.text.TextUtils
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.DeviceIdProvider
import com.lanlatec.app.util.MmkvStore

class DeviceCheckInitTask: StartupTask() {
    override fun getDependencies(): MutableList<Class<out StartupTask>> {
        val list = ArrayList<Class<out StartupTask>>()
        list.add(StartupLogTask::class.java)
        return list
    }

    override fun execute() {
        val sp = MmkvStore
        // For example, a stored "12" on a device that now reports "13" triggers a refresh, and so
        // does an empty second value even when the versions match.
        if(sp.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) != Build.VERSION.RELEASE || TextUtils.isEmpty(sp.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())))){
            DeviceIdProvider.refresh(context)
        }
    }

    override fun isEnabled(): Boolean {
        return false
    }
}

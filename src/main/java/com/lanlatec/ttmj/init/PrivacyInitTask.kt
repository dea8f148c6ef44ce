/*
 * Sets a default font through FontUtils, using the startup context and a decoded string. The task
 * runs after StartupLogTask and is always enabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.FontUtils

/**
 * Privacy初始化任务
 */
class PrivacyInitTask : StartupTask() {
    override fun execute() {
        // 字体初始化
        FontUtils.setDefaultFont(context, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList()
        dependencies.add(StartupLogTask::class.java)
        return dependencies
    }

    override fun isEnabled(): Boolean {
        return true
    }
}

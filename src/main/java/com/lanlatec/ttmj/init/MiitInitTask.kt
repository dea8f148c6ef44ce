/*
 * Hands the startup context to the init of MiitManager's singleton, ordered after StartupLogTask
 * through getDependencies. isEnabled returns false, so the task reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.analytics.miit.MiitManager
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask

/**
 * 移动安全联盟统一SDK初始化任务
 */
class MiitInitTask : StartupTask() {
    override fun execute() {
        // 初始化
        MiitManager.getInstance().init(context)
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList()
        dependencies.add(StartupLogTask::class.java)
        return dependencies
    }

    override fun isEnabled(): Boolean {
        return false
    }

}

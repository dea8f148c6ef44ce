/*
 * Initialises ReportSdk with a config built from a decoded app key, secret and schema path, with
 * JSON encoding and the PRE environment. It then turns ReportLogger on or off from
 * SettingsLoader.debugEnabled. The task runs after StartupLogTask, and isEnabled returns false, so
 * it reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.report.ReportSdk
import com.lanlatec.report.config.EncodeConfig
import com.lanlatec.report.config.EnvConfig
import com.lanlatec.report.config.ReportConfig
import com.lanlatec.report.logger.ReportLogger
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.SettingsLoader

/**
 * 度点初始化任务
 */
class ReportInitTask : StartupTask() {
    override fun execute() {
        //上报初始化设置
        ReportSdk.init(
            context, ReportConfig.Builder().setAppKey(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
                .setSecret(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                .setSchemaPath(
                    (StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                )
                .setEncodeType(EncodeConfig.JSON)
                .setEnvType(EnvConfig.PRE).build()
        )
        // Only logging follows the debug setting. The environment above is fixed at PRE in every
        // build.
        ReportLogger.setEnabled(SettingsLoader.debugEnabled)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getDependencies(): List<Class<out StartupTask>> {

        val dependencies: MutableList<Class<out StartupTask>> = ArrayList<Class<out StartupTask>>()
        dependencies.add(StartupLogTask::class.java)
        return dependencies
    }
}

/*
 * Writes one debug log line with a decoded tag and message. Several tasks list it as a dependency,
 * and it is always enabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.Logger

/**
 * 启动初始化日志任务
 */
class StartupLogTask : StartupTask() {
    override fun execute() {
        Logger.debug(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    override fun isEnabled(): Boolean {
        // 返回此任务是否应该启用
        return true
    }
}

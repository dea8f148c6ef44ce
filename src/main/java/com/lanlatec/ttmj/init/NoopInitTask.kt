/*
 * Defines a task that is always enabled and whose execute does nothing.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask

/**
 * 空的启动任务。
 */
class NoopInitTask : StartupTask() {
    override fun isEnabled(): Boolean = true

    override fun execute() {
        // 不做任何事
    }
}

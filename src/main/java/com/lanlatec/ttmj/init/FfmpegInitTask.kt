/*
 * Initialises RxFFmpegHelper, passing SettingsLoader.debugEnabled as its flag. isEnabled returns
 * false, so the task reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.rxffmpeg.RxFFmpegHelper
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.SettingsLoader

/**
 * FFmpeg初始化任务
 */
class FfmpegInitTask : StartupTask() {
    override fun execute() {
        // 初始化FFmpeg
        RxFFmpegHelper.init(SettingsLoader.debugEnabled)
    }

    override fun isEnabled(): Boolean {
        return false
    }

}

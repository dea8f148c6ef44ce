/*
 * Initialises PhotoPickerBuilder with the startup context. The task is always enabled and does not
 * override getDependencies.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import photopicker.PhotoPickerBuilder

/**
 * 相册选择初始化任务
 */
class PluginInitTask : StartupTask() {
    override fun execute() {
        //相册初始化
        PhotoPickerBuilder.init(context)
    }

    override fun isEnabled(): Boolean {
        return true
    }
}

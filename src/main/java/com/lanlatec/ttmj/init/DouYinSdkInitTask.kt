/*
 * Builds a DouYinOpenConfig from a decoded string and passes it to DouYinOpenApiFactory.init.
 * isEnabled returns false, so the task reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask

/**
 * 抖音开放SDK初始化任务
 */
class DouYinSdkInitTask : StartupTask() {
    override fun execute() {
        DouYinOpenApiFactory.init(
            DouYinOpenConfig(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        )
    }

    override fun isEnabled(): Boolean {
        return false
    }
}

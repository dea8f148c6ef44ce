/*
 * Initialises TalkingDataSDK with the startup context, a decoded string, UserDataManager.userName
 * and a literal empty string as the last argument. isEnabled returns false, so the task reports
 * itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.tendcloud.tenddata.TalkingDataSDK

/**
 * TalkingData统计SDK初始化任务
 */
class TalkingDataInitTask : StartupTask() {
    override fun execute() {
        // 初始化

        TalkingDataSDK.init(
            context,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            UserDataManager.userName,
            ""
        )
    }

    override fun isEnabled(): Boolean {
        return false
    }
}

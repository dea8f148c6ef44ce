/*
 * Initialises ShareSdk with ShareSettings carrying a decoded appId and debug set to false.
 * isEnabled returns false, so the task reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.shareutil.ShareSdk
import com.lanlatec.ttmj.shareutil.ShareSettings

/**
 * 分享SDK初始化任务
 */
class ShareSdkInitTask : StartupTask() {
    override fun execute() {
        //分享sdk初始化
        ShareSdk.init(ShareSettings.create().appId(StringDecoder.decode(byteArrayOf(), byteArrayOf())).debug(false)) //debug模式
    }

    override fun isEnabled(): Boolean {
        return false
    }
}

/*
 * Holds one process-wide ShareSettings that ShareUtils reads on each share; init replaces it, and
 * before init the empty appId and debug-off defaults apply.
 */
package com.lanlatec.ttmj.shareutil

/**
 * 分享初始化：保存配置供 ShareUtils 使用
 */
object ShareSdk {
    var settings: ShareSettings = ShareSettings.create()
        private set

    @JvmStatic
    fun init(settings: ShareSettings) {
        this.settings = settings
    }
}

/*
 * Fluent settings built as create().appId(..).debug(..); each setter changes this same instance
 * and returns it, so the chain yields one object to pass to ShareSdk.init.
 */
package com.lanlatec.ttmj.shareutil

/**
 * 分享配置：微信 AppId 与调试开关
 */
class ShareSettings private constructor() {
    var appId: String = ""
        private set
    var debug: Boolean = false
        private set

    fun appId(appId: String): ShareSettings {
        this.appId = appId
        return this
    }

    fun debug(debug: Boolean): ShareSettings {
        this.debug = debug
        return this
    }

    companion object {
        @JvmStatic
        fun create(): ShareSettings = ShareSettings()
    }
}

package com.lanlatec.ttmj.init

import android.content.Context
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.app.util.StoragePaths
import java.io.File
import p2.a_2

class BlockCanaryTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun execute() {
        if (!SettingsLoader.isDebug) {
            return
        }
        val blockCanary =
            com.github.moduth.blockcanary.a_2.b(getContext(), BlockEventLogger())
        blockCanary.e()
    }

    private class BlockEventLogger : com.github.moduth.blockcanary.b_2() {
        override fun g(
            context: Context?,
            info: a_2?,
        ) {
            Logger.error(
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                info.toString(),
            )
        }

        override fun m(): String {
            return StoragePaths.getExternalRoot() + File.separator +
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())
        }
    }
}

/*
 * Installs BlockCanary main-thread block detection in debug builds only. A private
 * BlockCanaryContext subclass sends each detected block to Logger.error and puts block logs under
 * the external storage root plus a decoded folder name.
 */
package com.lanlatec.ttmj.init

import android.content.Context
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.app.util.StoragePaths
import java.io.File
import com.github.moduth.blockcanary.internal.BlockInfo

class BlockCanaryTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun execute() {
        if (!SettingsLoader.debugEnabled) {
            return
        }
        // install receives the subclass below, so its onBlock and providePath overrides are the
        // ones BlockCanary uses once start is called.
        val blockCanary =
            com.github.moduth.blockcanary.BlockCanary.install(getContext(), BlockEventLogger())
        blockCanary.start()
    }

    private class BlockEventLogger : com.github.moduth.blockcanary.BlockCanaryContext() {
        override fun onBlock(
            context: Context?,
            info: BlockInfo?,
        ) {
            // info is nullable; Kotlin's toString on a null receiver yields the text null instead
            // of throwing.
            Logger.error(
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                info.toString(),
            )
        }

        override fun providePath(): String {
            return StoragePaths.getExternalRoot() + File.separator +
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf())
        }
    }
}

/*
 * Starts an ANR watchdog at app startup, but only in debug builds on real devices. Each reported
 * ANRError goes to Logger.error with a decoded tag and a decoded prefix followed by the full stack
 * trace. The task declares CrashActivityTask as its only dependency and returns false from
 * isEnabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.ANRError
import com.lanlatec.app.util.ANRWatchdog
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.SettingsLoader

class AnrReportTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun getDependencies(): List<Class<out StartupTask>> {
        val result = mutableListOf<Class<out StartupTask>>()
        result += CrashActivityTask::class.java
        return result
    }

    override fun execute() {
        if (SettingsLoader.debugEnabled) {
            // The blankj DeviceUtils check skips emulators, so a debug run on an emulator gets no
            // watchdog.
            if (!com.blankj.utilcode.util.DeviceUtils.isEmulator()) {
                ANRWatchdog(3000)
                    .setListener { error -> reportAnr(error) }
                    .start()
            }
        }
    }

    companion object {
        private fun reportAnr(e: ANRError) {
            Logger.error(
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()),
                StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()) + e.stackTraceToString(),
            )
        }
    }
}

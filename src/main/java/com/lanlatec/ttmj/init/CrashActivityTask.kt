/*
 * In debug builds only, installs the crash-screen handler on the app context and configures it to
 * restart the app at SplashActivity after a crash.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.activity.SplashActivity
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.ttmj.util.customactivityoncrash.CustomActivityOnCrash
import com.lanlatec.ttmj.util.customactivityoncrash.config.CaocConfig

class CrashActivityTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun execute() {
        if (!SettingsLoader.debugEnabled) {
            return
        }
        CustomActivityOnCrash.install(getContext())
        val config =
            CaocConfig.Builder
                .create()
                .enabled(true)
                .restartActivity(SplashActivity::class.java)
        // The builder's settings are applied only after install has already run.
        config.apply()
    }
}

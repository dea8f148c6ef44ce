/*
 * Runs app startup work inside a service. onCreate initializes MMKV and then builds and starts an
 * InitChain of startup tasks. On API 28 and above it also gives WebView a per-process data
 * directory suffix before creating a WebView. Any Throwable during these steps is printed instead
 * of crashing the service.
 */
package com.lanlatec.ttmj.service

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.webkit.WebView
import com.blankj.utilcode.util.ProcessUtils
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.AnrReportTask
import com.lanlatec.ttmj.init.BlockCanaryTask
import com.lanlatec.ttmj.init.CrashActivityTask
import com.lanlatec.ttmj.init.DouYinSdkInitTask
import com.lanlatec.ttmj.init.StartupLogTask
import com.lanlatec.ttmj.init.ToastInitTask
import com.lanlatec.ttmj.init.UserInfoInitTask
import com.lanlatec.ttmj.init.XCrashInitTask
import com.lanlatec.app.util.Logger
import com.tencent.mmkv.MMKV
import startup.InitChain

class WebService : Service() {


    /**
     * MMKV is initialized before the chain is built; the tasks are registered in the order listed,
     * with debug enabled.
     */
    private fun initSdks(init: Application) {
        MMKV.initialize(init)
        InitChain.create()
            .setDebug(true)
            .addTask(StartupLogTask())
            .addTask(UserInfoInitTask())
            .addTask(ToastInitTask())
            .addTask(AnrReportTask())
            .addTask(XCrashInitTask())
            .addTask(CrashActivityTask())
            .addTask(BlockCanaryTask())
            .addTask(DouYinSdkInitTask())
            .build()
            .start()
    }

    /**
     * Returning null means clients cannot bind, so this service is meant to be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate();
        Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        try {
            val init = application
            initSdks(init);
            // Android requires setDataDirectorySuffix to run before any WebView is created in the
            // process, so it must stay ahead of the constructor below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(ProcessUtils.getCurrentProcessName())
            }
            // The instance is not kept; constructing it only forces WebView initialization in this
            // process.
            WebView(applicationContext)

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/*
 * Application entry point. In the main process only, it loads settings, switches logging on or
 * off, starts MMKV and runs a parallel chain of startup tasks, then registers the page-tracking
 * hooks. Order matters: settings load before Logger reads SettingsLoader.debugEnabled, and MMKV is
 * initialised before the task chain and before MmkvStore is read. A second set of tasks is exposed
 * through addInitTasks so callers can append them to their own chain; onCreate itself does not use
 * it.
 */
package com.lanlatec.ttmj

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ProcessUtils
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.init.AdInitTask
import com.lanlatec.ttmj.init.AnrReportTask
import com.lanlatec.ttmj.init.BlockCanaryTask
import com.lanlatec.ttmj.init.BuglyInitTask
import com.lanlatec.ttmj.init.CrashActivityTask
import com.lanlatec.ttmj.init.DeviceCheckInitTask
import com.lanlatec.ttmj.init.DouYinSdkInitTask
import com.lanlatec.ttmj.init.FfmpegInitTask
import com.lanlatec.ttmj.init.GYSdkInitTask
import com.lanlatec.ttmj.init.HttpNetworkInitTask
import com.lanlatec.ttmj.init.MaterialTask
import com.lanlatec.ttmj.init.MemberConfigSyncTask
import com.lanlatec.ttmj.init.MiitInitTask
import com.lanlatec.ttmj.init.NoopInitTask
import com.lanlatec.ttmj.init.PluginInitTask
import com.lanlatec.ttmj.init.PreloadConfigTask
import com.lanlatec.ttmj.init.PrivacyInitTask
import com.lanlatec.ttmj.init.ReportInitTask
import com.lanlatec.ttmj.init.ShareSdkInitTask
import com.lanlatec.ttmj.init.StartupLogTask
import com.lanlatec.ttmj.init.TalkingDataInitTask
import com.lanlatec.ttmj.init.ToastInitTask
import com.lanlatec.ttmj.init.TrackingInitTask
import com.lanlatec.ttmj.init.UserInfoInitTask
import com.lanlatec.ttmj.init.VideoPlayerInitTask
import com.lanlatec.ttmj.init.XCrashInitTask as CrashInitTask
import com.lanlatec.app.util.AppInitUtils
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.SettingsLoader
import com.tencent.mmkv.MMKV
import me.weishu.reflection.Reflection
import startup.InitChain

class MainApplication : BaseApplication() {
    companion object {
        /**
         * Public mutable flag that nothing in this class sets or reads.
         */
        var isAppInitialized = false

        /**
         * 添加初始化任务到任务链
         *
         * @param taskChain 任务链
         * @return 添加任务后的任务链
         */
        fun addInitTasks(taskChain: InitChain): InitChain {
            // Returns the same chain it was given, with these tasks appended in this order; the
            // caller must still build and run it.
            return taskChain
                .add(MemberConfigSyncTask())
                .add(MiitInitTask())
                .add(BuglyInitTask())
                .add(TalkingDataInitTask())
                .add(TrackingInitTask())
                .add(DeviceCheckInitTask())
                .add(AdInitTask())
                .add(HttpNetworkInitTask())
                .add(MaterialTask())
                .add(GYSdkInitTask())
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Called right after the base context is attached, before onCreate and before any init
        // task runs.
        Reflection.unseal(base)
    }

    override fun onCreate() {
        // Runs in every process, before the main-process check below.
        super.onCreate()

        // Secondary processes stop here, so none of the setup below runs in them, including MMKV,
        // the task chain and the listeners.
        if (!ProcessUtils.isMainProcess()) {
            return
        }

        // 加载配置
        SettingsLoader.getInstance().loadConfig()
        // 设置日志开关
        Logger.setEnabled(SettingsLoader.debugEnabled)

        // 初始化MMKV
        MMKV.initialize(this)

        // 创建任务链并设置并行执行
        val taskChain = InitChain.create()
            .setParallel(true)

        // 添加初始化任务并启动
        taskChain
            .add(StartupLogTask())
            .add(ReportInitTask())
            .add(PrivacyInitTask())
            .add(UserInfoInitTask())
            .add(ToastInitTask())
            .add(AnrReportTask())
            .add(CrashInitTask())
            .add(CrashActivityTask())
            .add(BlockCanaryTask())
            .add(VideoPlayerInitTask())
            .add(NoopInitTask())
            .add(PluginInitTask())
            .add(DouYinSdkInitTask())
            .add(FfmpegInitTask())
            .add(PreloadConfigTask())
            .add(ShareSdkInitTask())
            .build()
            .run()

        // 注册页面埋点
        registerActivityLifecycleCallbacks(ActivityPageReporter())

        // 监听应用状态
        AppUtils.registerAppStatusChangedListener(ActivityStateListener())

        // 首次启动时记录时间
        if (MmkvStore.getLong(StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ), 0L) == 0L
        ) {
            // Reached only when the stored value equals the default 0, as on a first launch. Then
            // the current millis are written, and later launches read a nonzero value and keep
            // that first timestamp unchanged.
            MmkvStore.put(StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ), System.currentTimeMillis())
        }

        // Runs last, after the task chain's run() call has returned and both listeners are
        // registered.
        AppInitUtils.init(this)
    }
}

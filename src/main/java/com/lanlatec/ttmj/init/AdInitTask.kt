/*
 * Configures and starts the ad SDK through MeituAdManager as a startup task: execute hands the
 * task's context to initAdSdk, which turns on logging and builds init params from decoded
 * credentials and four third-party Initial entries. It then calls init with a shared
 * AdInitListener, sets the channel from UserDataManager.userName and registers ForegroundTracker
 * on the application. The listener only logs how initialization ended.
 */
package com.lanlatec.ttmj.init

import android.app.Application
import com.renvozo.openad.data.MeituAdException
import com.renvozo.openad.data.MeituAdManager
import com.renvozo.openad.data.bean.MTSdkInitParams
import com.renvozo.openad.data.bean.adn.Initial
import com.renvozo.openad.data.callback.IInitListener
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.splash.ForegroundTracker
import com.lanlatec.app.util.Logger

class AdInitTask: StartupTask() {
    /**
     * A single listener per task instance, passed into MTSdkInitParams so that init results reach
     * AdInitListener.
     */
    private val listener = AdInitListener()
    /**
     * 初始化广告SDK
     */
    private fun initAdSdk(application: Application) {
        //日志开关
        MeituAdManager.setLogEnable(true)
        //详细埋点信息上报开关
        MeituAdManager.setWholeLogEnable(true)
        val authId = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val appKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val appSecret = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        //设置第三方平台
        val listInitials = ArrayList<Initial>()
        listInitials.add(Initial(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()),""))
        listInitials.add(Initial(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()),""))
        listInitials.add(Initial(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()),""))
        listInitials.add(Initial(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()),""))
        // The two log switches are set before this call so they already apply during
        // initialization. Each Initial carries two decoded values and an empty third argument.
        MeituAdManager.init(MTSdkInitParams.Builder().setContext(application).setAuthid(authId).setAppKey(appKey).setAppSecret(appSecret).setSdkParams(listInitials).setInitListener(listener).build())

        // The channel is whatever UserDataManager.userName holds when execute runs.
        MeituAdManager.setChannel(UserDataManager.userName)

        //监听前后台
        ForegroundTracker.getInstance().register(application)
    }

    override fun execute() {
        initAdSdk(context)
    }

    /**
     * This is the only task in this group whose isEnabled returns true.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    class AdInitListener: IInitListener {
        override fun onSucc() {
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        override fun onAdLoadFailed(e: MeituAdException) {
            // The exception's string form is appended to the decoded message.
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),StringDecoder.decode(byteArrayOf(), byteArrayOf()) + e)
        }
    }

    companion object{
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}

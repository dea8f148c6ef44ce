/*
 * A startup task that runs after MiitInitTask and starts the Tracking SDK with a decoded app key,
 * UserDataManager.userName as the channel and, when one is available, the OAID from MiitManager.
 * It then fills UserDataManager.coverUrl only while it is empty, using the SDK device id or a
 * random UUID, so later runs keep the first stored value.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.miit.MiitManager
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.Logger
import com.reyun.tracking.sdk.InitParameters
import com.reyun.tracking.sdk.Tracking
import java.util.UUID

class TrackingInitTask: StartupTask(){
    override fun getDependencies(): MutableList<Class<out StartupTask>> {
        val list = ArrayList<Class<out StartupTask>>()
        // execute reads the OAID from MiitManager, so MiitInitTask is declared as a dependency.
        list.add(MiitInitTask::class.java)
        return list
    }
    override fun execute() {
        Tracking.setDebugMode(false)
        val initParameters = InitParameters()
        initParameters.appKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        initParameters.channelId = UserDataManager.userName

        //oaid非必填
        val oaid = MiitManager.getInstance().getOaidBlocking()
        // An empty OAID leaves the parameter unset.
        if (oaid.isNotEmpty()){
            initParameters.oaid = oaid
        }

        Tracking.initWithKeyAndChannelId(context,initParameters)

        Logger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()),StringDecoder.decode(byteArrayOf(), byteArrayOf()) + Tracking.getDeviceId())

        if (UserDataManager.coverUrl.isEmpty()){
            val deviceId = Tracking.getDeviceId()?:""
            // fall back to a random UUID when the SDK gives no usable device id
            val cal = if (deviceId.isEmpty() || deviceId.equals(StringDecoder.decode(byteArrayOf(), byteArrayOf()),true)) UUID.randomUUID().toString() else deviceId
            Logger.info(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + cal)
            UserDataManager.coverUrl = cal
        }
    }

    override fun isEnabled(): Boolean {
        return false
    }
}

/*
 * Initialises GYManager with this task as its callback, then sets the current user name as its
 * channel. Control is chained: a successful init reaches onSuccess, which logs the response and
 * requests ePreLogin with a separate PreLoginCallback. Every callback builds the same message
 * shape, with four decoded labels each followed by the response's msg, code, gyuid and operator.
 * Failures are logged at error level and successes at debug level. The task depends on
 * StartupLogTask and reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.Logger

/**
 * 初始化创蓝闪验sdk
 */
class GYSdkInitTask : StartupTask(), GyCallBack {

    companion object {
        /**
         * Decoded once, when the companion is first used, and shared by the outer task's two
         * callbacks. PreLoginCallback logs under its own decoded tag instead.
         */
        private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun execute() {
        // 初始化
        GYManager.getInstance().init(context, this)
        // 设置渠道号
        GYManager.getInstance().setChannel(UserDataManager.userName)
    }

    override fun onFailed(gyResponse: GYResponse) {
        val msg = StringBuilder()
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getMsg())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getCode())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getGyuid())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getOperator())
        Logger.error(LOG_TAG, msg.toString())
    }

    override fun onSuccess(gyResponse: GYResponse) {
        val msg = StringBuilder()
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getMsg())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getCode())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getGyuid())
        msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        msg.append(gyResponse.getOperator())
        Logger.debug(LOG_TAG, msg.toString())
        // 初始化成功预取号
        GYManager.getInstance().ePreLogin(30000, PreLoginCallback())
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList<Class<out StartupTask>>()
        dependencies.add(StartupLogTask::class.java)
        return dependencies
    }

    /**
     * Kept apart from the outer callbacks so that pre-login results are logged under their own tag
     * and never re-enter the outer onSuccess, which would request pre-login again.
     */
    private class PreLoginCallback constructor() : GyCallBack {
        override fun onFailed(gyResponse: GYResponse) {
            val msg = StringBuilder()
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getMsg())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getCode())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getGyuid())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getOperator())
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), msg.toString())
        }

        override fun onSuccess(gyResponse: GYResponse) {
            val msg = StringBuilder()
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getMsg())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getCode())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getGyuid())
            msg.append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            msg.append(gyResponse.getOperator())
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), msg.toString())
        }
    }
}

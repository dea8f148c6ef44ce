/*
 * Supplies app-wide values through one object, read from several sources. The process name is
 * looked up again on every access. Version data, the channel and the music path are each computed
 * once, on first use, and then cached. The retry counts and intervals are read from MmkvStore on
 * first use, with built-in defaults.
 */
package com.lanlatec.app.util

import android.annotation.SuppressLint
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ProcessUtils
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.tencent.vasdolly.helper.ChannelReaderUtil

object AppConstants {

    @JvmField
    val logTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())


    /**
     * There is no backing field, so each read calls ProcessUtils again; any exception during the
     * lookup yields an empty string instead of propagating.
     */
    val processName: String
        @SuppressLint("MissingPermission")
        get() {
            return try {
                ProcessUtils.getCurrentProcessName()
            } catch (e: Exception) {
                ""
            }
        }

    val versionCode by lazy {
        AppUtils.getAppVersionCode()
    }

    val versionName by lazy {
        AppUtils.getAppVersionName()
    }

    /**
     * A null channel from the reader becomes an empty string, so callers always get a non-null
     * value.
     */
    val originChannel by lazy {
        ChannelReaderUtil.getChannel(BaseApplication.getApplication()) ?: ""
    }

    val musicPath by lazy {
        AppStorageUtils.logDir + StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * This is a mutable var, kept in the order 7, 5, 3, and callers may replace or change it at
     * runtime.
     */
    var retryDelays = ArrayList<Int>().apply {
        add(7)
        add(5)
        add(3)
    }

    /**
     * 出错后重试的次数；
     */
    val mergeFaceRetryTimes by lazy { MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 60) }

    /**
     * 出错后每次重试的间隔；
     */
    val mergeFaceRetryInterval by lazy { MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 5) }

    /**
     * 出错后重试的次数；
     */
    val magicFaceQueryAuditRetryTimes by lazy { MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 20) }

    /**
     * 出错后每次重试的间隔；
     */
    val magicFaceQueryAuditRetryInterval by lazy { MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 3) }


    var 解码: Int = 0


}

/*
 * Holds one device identifier string for the process and lets callers read it either at once or
 * after waiting for a lookup to end. init first tries the value cached in UserDataManager.email,
 * and if that is empty it starts an asynchronous b_2.l request whose callback stores and persists
 * the id. initInteger starts at 1 and is set to 0 by finishRequest on every path that ends the
 * attempt: cached hit, success, failure or the unmet-condition branch. getOaidBlocking spins on
 * that counter, and both getters return an empty string on API level P and below.
 */
package com.lanlatec.ttmj.analytics.miit

import android.app.Application
import android.os.Build
import com.github.gzuliyujiang.oaid.b_2
import com.github.gzuliyujiang.oaid.c_2
import com.github.gzuliyujiang.oaid.d_2
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.Logger
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class MiitManager private constructor(){

    /**
     * The holder creates the single instance when first accessed; the companion's INSTANCE then
     * keeps returning it.
     */
    private object InstanceHolder{
        private val instance = MiitManager()
        fun getInstance():MiitManager{
            return instance
        }
    }

    companion object{
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val DEBUG = Logger.enabled

        private val INSTANCE = InstanceHolder.getInstance()

        fun getInstance():MiitManager{
            return INSTANCE
        }
    }

    private var oaid = ""
    /**
     * A value of 1 means pending. Only finishRequest changes it, setting it to 0, and nothing sets
     * it back, so waiters return at once after the first finish.
     */
    private val initInteger by lazy { AtomicInteger(1) }

    private fun loadCachedOaid() {
        oaid = UserDataManager.email
        // A non-empty cached value ends the pending state without any lookup.
        if (oaid.isNotEmpty()) {
            finishRequest()
        }
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
    }

    private fun finishRequest() {
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        initInteger.set(0)
    }

    private fun waitForCounter() {
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // The empty loop returns only after finishRequest has run on another thread; until then
        // the calling thread stays busy.
        while (initInteger.get() != 0) {
        }
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun saveOaidToUserData() {
        UserDataManager.email = oaid
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
    }

    /**
     * On API 28 and below this returns empty without waiting; otherwise it returns the current
     * value, which is still empty while a lookup is running.
     */
    fun getOaid() = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        ""
    } else {
        if (DEBUG)
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
        oaid
    }
    //初始化阻塞取值
    fun getOaidBlocking():String{
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return ""
        }else{
            // Returns at once when a value is already held. Otherwise it waits for the counter and
            // returns whatever oaid holds then, which stays empty if the lookup failed.
            if(oaid.isNotEmpty()){
                if (DEBUG)
                    Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
                return oaid
            }else{
                waitForCounter()
                if (DEBUG)
                    Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
                return oaid
            }

        }
    }


    fun init(application: Application) {
        // All three must hold: an application registered in BaseApplication, API above P, and
        // b_2.w(application) returning true.
        if (BaseApplication.getApplication() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && b_2.w(application)) {
            if(DEBUG)
                Logger.debug(TAG,StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
            loadCachedOaid()
            // The early return skips c_2.i and the b_2.l request.
            if (oaid.isNotEmpty()) {
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + oaid)
                return
            }
            c_2.i(application)
            Logger.debug(TAG,StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            b_2.l(application, object : d_2 {
                override fun a(id: String) {
                    Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    // The id is uppercased with the default locale before saving, so the cached
                    // value read on later launches is uppercase.
                    oaid = id.uppercase(Locale.getDefault())
                    saveOaidToUserData()
                    finishRequest()

                }

                override fun b(exception: Exception?) {
                    if (DEBUG)
                        // On failure oaid stays empty, but finishRequest still releases any
                        // waiters.
                        Logger.errorWithThrowable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), exception)
                    finishRequest()
                }
            })

        } else {
            // Waiters are released even though no lookup takes place, so getOaidBlocking returns
            // an empty oaid instead of looping.
            finishRequest()
            if (DEBUG)
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }
}

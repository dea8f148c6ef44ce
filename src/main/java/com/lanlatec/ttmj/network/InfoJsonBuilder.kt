/*
 * Builds a fresh JSON object of user and device details each time it is invoked. The user name and
 * SDK level are stored as plain values. Device identifiers, the process name and the device's IPv4
 * and IPv6 addresses are Base64-encoded first.
 */
package com.lanlatec.ttmj.network

import android.os.Build
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.miit.MiitManager
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Base64Util
import com.lanlatec.app.util.DeviceIdProvider
import com.lanlatec.app.util.MmkvStore
import org.json.JSONObject

/**
 * Because it is a () -> JSONObject, the object can be passed wherever such a function is expected
 * and is called as InfoJsonBuilder().
 */
internal object InfoJsonBuilder : () -> JSONObject {
    override fun invoke(): JSONObject {
        // A new object is built on every call, so each result reflects the values at that moment
        // and nothing is cached.
        val json = JSONObject()
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), UserDataManager.userName)
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Build.VERSION.SDK_INT)
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            Base64Util.encodeBase64(com.renvozo.library.util.device.DeviceInfoUtils.getAndroidId()))
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            Base64Util.encodeBase64(AppConstants.processName))
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            Base64Util.encodeBase64(MiitManager.getInstance().getOaid()))
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(DeviceUtils.getAndroidID()))
        // A stored string under the decoded key is preferred; DeviceIdProvider.getDeviceId() only
        // supplies the default used when nothing is stored.
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(MmkvStore.getString(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()), DeviceIdProvider.getDeviceId())))
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(DeviceUtils.getUniqueDeviceId()))
        // The true argument asks the library for an IPv4 address, and the false on the next line
        // for an IPv6 one.
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(NetworkUtils.getIPAddress(true)))
        json.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), Base64Util.encodeBase64(NetworkUtils.getIPAddress(false)))
        return json
    }
}

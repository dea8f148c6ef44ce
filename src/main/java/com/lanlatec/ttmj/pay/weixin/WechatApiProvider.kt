/*
 * Keeps one shared WeChat app id for creating IWXAPI instances and caches the supported API level
 * reported by the installed app. WechatPayHelper overwrites the id from each order before it sends
 * a request.
 */
package com.lanlatec.ttmj.pay.weixin

import android.content.Context
import com.lanlatec.ttmj.StringDecoder
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatApiProvider {

    private val defaultConfig = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    // 微信AppId 默认值
    var appId: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    private var supportApiLevel: Int = 0

    fun createApi(context: Context?): IWXAPI {
        return WXAPIFactory.createWXAPI(context, appId)
    }

    fun isPaySupported(wxApi: IWXAPI): Boolean {
        if (supportApiLevel == 0) {
            // The level is queried on the first call and then cached. A reported 0 leaves the
            // cache unset, so later calls query again.
            supportApiLevel = wxApi.wxAppSupportAPI
        }
        return supportApiLevel < 570425345
    }

    // 更新微信AppId
    fun updateAppId(newAppId: String) {
        appId = newAppId
    }

}

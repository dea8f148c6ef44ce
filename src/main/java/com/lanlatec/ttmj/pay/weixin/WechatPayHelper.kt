/*
 * Runs one WeChat payment and reports its progress as PayEvent codes on the default EventBus.
 * start stops at the first failed check, in this order: SDK class, live activity, installed app,
 * pay support. When every check passes, startPay stores the order's app id and sendPayRequest
 * sends a PayReq.
 */
package com.lanlatec.ttmj.pay.weixin

import com.lanlatec.pay.PayAction
import com.lanlatec.pay.PayEvent
import com.lanlatec.ttmj.StringDecoder
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import android.app.Activity

class WechatPayHelper(activity: Activity, val payOrder: PayOrder) : PayAction {

    /**
     * The activity is held weakly so the helper does not keep a finished activity alive, and each
     * step checks get() for null again.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Created on first use in start, with whatever app id WechatApiProvider holds at that moment.
     */
    private val wxApi by lazy { WechatApiProvider.createApi(activityRef.get()) }
    private val eventBus by lazy { EventBus.getDefault() }

    // 检查微信 SDK 是否可用
    private val isSdkAvailable: Boolean
        get() {
            return try {
                val decodeName = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                // Any exception while loading the class by its decoded name makes the SDK count as
                // unavailable.
                Class.forName(decodeName)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

    private fun sendPayRequest(payOrder: PayOrder) {
        if (activityRef.get() == null) {
            eventBus.post(
                PayEvent(
                    22,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            )
            return
        }
        val req = PayReq().apply {
            appId = payOrder.readAppId()
            partnerId = payOrder.readPartnerId()
            prepayId = payOrder.readPrepayId()
            nonceStr = payOrder.readNonceStr()
            timeStamp = payOrder.readTimeStamp()
            packageValue = payOrder.readPackageValue()
            sign = payOrder.readSign()
        }
        // A fresh instance is created here instead of reusing wxApi, so it carries the app id that
        // startPay has just stored.
        val wxApi = WechatApiProvider.createApi(activityRef.get())
        wxApi.registerApp(WechatApiProvider.appId)
        wxApi.sendReq(req)
    }

    private fun startPay(payOrder: PayOrder?) {
        if (payOrder == null) {
            eventBus.post(PayEvent(10))
            return
        }
        eventBus.post(PayEvent(11))
        // This must run before sendPayRequest, which creates and registers the API with this id.
        WechatApiProvider.updateAppId(payOrder.readAppId())
        sendPayRequest(payOrder)
    }

    override fun start() {
        //检查是否SDK可用
        if (!isSdkAvailable) {
            eventBus.post(
                PayEvent(
                    40,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            )
            return
        }
        //检查 Activity 是否可用
        if (activityRef.get() == null) {
            eventBus.post(
                PayEvent(
                    22,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            )
            return
        }
        //检查微信应用可用
        if (wxApi.isWXAppInstalled.not()) {
            eventBus.post(PayEvent(40))
            return
        }
        //检查支付接口可用
        if (WechatApiProvider.isPaySupported(wxApi)) {
            eventBus.post(PayEvent(41))
            return
        }
        //开始微信支付
        startPay(payOrder)
    }

    companion object {
        private val TAG = WechatPayHelper::class.java.simpleName
    }

}

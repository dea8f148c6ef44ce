/*
 * Passes its launching intent, and any later one, to the API object so the SDK calls back onReq or
 * onResp on this activity. onResp turns a pay response into a PayEvent on the default EventBus and
 * then finishes the activity whatever the response type, so this screen closes after any response.
 */
package com.lanlatec.ttmj.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlatec.pay.PayEvent
import com.lanlatec.ttmj.pay.weixin.WechatApiProvider
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The Activity WeChat's OpenSDK calls back with the payment result (WechatPayHelper sent the PayReq).
 * It hands the result on as a PayEvent, which PayMethodFragment / CoinBlankPayFragment wait for.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatApiProvider.createApi(this).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest launch.
        setIntent(intent)
        WechatApiProvider.createApi(this).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only pay responses are posted; a null response or another type posts nothing.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> PayEvent(PayEvent.STATUS_SUCCESS)
                    BaseResp.ErrCode.ERR_USER_CANCEL -> PayEvent(PayEvent.STATUS_CANCELLED, resp.errStr)
                    else -> PayEvent(PayEvent.STATUS_FAILED, resp.errStr)
                }
            )
        }
        finish()
    }
}

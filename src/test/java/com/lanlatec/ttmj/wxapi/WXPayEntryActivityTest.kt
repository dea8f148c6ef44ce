package com.lanlatec.ttmj.wxapi

import com.lanlatec.pay.PayEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {
    val events = ArrayList<Int>()

    @Subscribe
    fun onPayEvent(event: PayEvent) { events.add(event.type) }

    @Test
    fun wechatPayResultIsHandedOnAsPayEvent() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).get()
        for (code in listOf(BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM)) {
            activity.onResp(PayResp().apply { errCode = code })
        }
        EventBus.getDefault().unregister(this)
        assertEquals(listOf(PayEvent.STATUS_SUCCESS, PayEvent.STATUS_CANCELLED, PayEvent.STATUS_FAILED), events)
    }
}

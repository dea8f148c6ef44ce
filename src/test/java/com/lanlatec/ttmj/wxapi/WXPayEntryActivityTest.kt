/*
 * Feeds WXPayEntryActivity three pay responses built with the OpenSDK's own message channel. It
 * checks that each response becomes a PayEvent on the default EventBus and that the screen
 * finishes every time. The test object is itself the subscriber, so it is registered before the
 * three launches and unregistered after them.
 */
package com.lanlatec.ttmj.wxapi

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.lanlatec.pay.PayEvent
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {
    val events = ArrayList<Int>()

    @Subscribe
    fun onPayEvent(event: PayEvent) { events.add(event.type) }

    /** The Intent WeChat starts this screen with: a pay response sent through the OpenSDK's message channel. */
    private fun wechatPayIntent(errCode: Int): Intent {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val extras = Bundle()
        // toBundle writes the response, errCode included, into extras under the OpenSDK's keys,
        // which the activity reads back from its Intent.
        PayResp().apply { this.errCode = errCode }.toBundle(extras)
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        // send asks the context to start the named activity; Robolectric records that start
        // instead of performing it, and nextStartedActivity returns the Intent it built.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = extras
        })
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun wechatPayResultIsHandedOnAsPayEventAndScreenCloses() {
        EventBus.getDefault().register(this)
        // The order matters: ERR_OK, ERR_USER_CANCEL and ERR_COMM must map, position by position,
        // to STATUS_SUCCESS, STATUS_CANCELLED and STATUS_FAILED in the assertion below.
        val finished = listOf(BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM).map {
            Robolectric.buildActivity(WXPayEntryActivity::class.java, wechatPayIntent(it)).setup().get().isFinishing
        }
        // Unregistering before the assertions means a failed assertion still leaves the
        // process-wide default bus without this subscriber.
        EventBus.getDefault().unregister(this)
        assertEquals(listOf(PayEvent.STATUS_SUCCESS, PayEvent.STATUS_CANCELLED, PayEvent.STATUS_FAILED), events)
        assertEquals(listOf(true, true, true), finished)
    }
}

/*
 * Shows CoinBlankPayFragment and watches the "coin" channel of LiveDataBus, recording the pageSize
 * of each ConfigState posted there. The order request fails and is expected to post a state of -1.
 * Because the request completes on another thread, the loop waits for it with real sleeps while
 * advancing the main looper. A success PayEvent posted afterwards must not move the state on to
 * STATE_THREE.
 */
package com.lanlatec.ttmj.fragment

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.pay.PayEvent
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.livedata.ConfigState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CoinBlankPayFragmentTest {

    @Test
    fun coinPayAsksForAnOrderAndWithoutPaymentEndsUnpaid() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val states = ArrayList<Int>()
        LiveDataBus.getInstance().getTypedLiveData("coin", ConfigState::class.java).observeForever { states.add(it.pageSize) }
        // The same "coin" key is given to the fragment and used for the observed channel.
        val pay = CoinBlankPayFragment.create(7, 1, "coin")
        pay.show(activity.supportFragmentManager, "pay")
        // the order request goes to the app's (hidden) server and fails
        var waits = 0
        // At most 100 rounds of a 20 ms sleep plus 100 ms of looper time, about 2 s of real sleep.
        // If -1 never comes, the assertions below fail instead of the test hanging.
        while (!states.contains(-1) && waits++ < 100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        }
        // a success event with no order behind it changes nothing
        EventBus.getDefault().post(PayEvent(PayEvent.STATUS_SUCCESS))
        shadowOf(Looper.getMainLooper()).idle()
        // The last state must still be the failure value after the event has been delivered.
        assertEquals(-1, states.last())
        assertFalse(states.contains(ConfigState.STATE_THREE))
    }
}

/*
 * Starts MagicFaceSubmitActivity through goFromVideoRecord from a plain FragmentActivity and
 * captures the intent it fires. It then sets up the activity from that intent. The test polls the
 * main looper until the effect list's MultiStateView reaches ERROR, and checks that the error view
 * offers a retry button.
 */
package com.lanlatec.ttmj.activity

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.view.MultiStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MagicFaceSubmitActivityTest {

    @Test
    fun startedFromTheRecorderShowsTheEffectListsFailureWithRetry() {
        // WorkManager gets its test initializer before either activity is created.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        // The theme is set before setup() so the host inflates with the app's AppTheme.
        val recorder = Robolectric.buildActivity(FragmentActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // A random UUID and an empty callback are enough to build the intent.
        MagicFaceSubmitActivity.goFromVideoRecord(recorder, UUID.randomUUID()) {}
        // Robolectric records the started intent instead of launching it, and here it is taken
        // back to build the real activity.
        val intent = shadowOf(recorder).nextStartedActivity
        assertEquals(MagicFaceSubmitActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(MagicFaceSubmitActivity::class.java, intent).setup().get()
        // The effect list's address is hidden: the request ends in the list's failure state.
        val stateView = activity.findViewById<MultiStateView>(R.id.multiStateView)
        // The request finishes off the main thread. So the loop idles the main looper every 20 ms
        // for up to 10 seconds, until the failure state is posted.
        val deadline = System.currentTimeMillis() + 10_000
        while (stateView.viewState != MultiStateView.ViewState.ERROR && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(MultiStateView.ViewState.ERROR, stateView.viewState)
        // The error layout must contain bt_retry, so the user can ask for the list again.
        assertNotNull(stateView.getView(MultiStateView.ViewState.ERROR)!!.findViewById<View>(R.id.bt_retry))
    }
}

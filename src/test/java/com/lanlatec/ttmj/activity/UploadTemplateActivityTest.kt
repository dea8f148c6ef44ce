package com.lanlatec.ttmj.activity

import android.os.Looper
import android.view.View
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.view.MultiStateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploadTemplateActivityTest {

    @Test
    fun myTemplatesListEndsInItsFailureStateWithRetry() {
        val activity = Robolectric.buildActivity(UploadTemplateActivity::class.java).setup().get()
        val stateView = activity.findViewById<MultiStateView>(R.id.multiStateView)

        fun awaitError() {
            val deadline = System.currentTimeMillis() + 10_000
            while (stateView.viewState != MultiStateView.ViewState.ERROR && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        // The list's address is hidden: the first page fails.
        awaitError()
        assertEquals(MultiStateView.ViewState.ERROR, stateView.viewState)

        // Retry asks again and ends in the failure again.
        stateView.getView(MultiStateView.ViewState.ERROR)!!.findViewById<View>(R.id.bt_retry).performClick()
        awaitError()
        assertEquals(MultiStateView.ViewState.ERROR, stateView.viewState)
    }
}

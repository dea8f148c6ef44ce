/*
 * Opens MakingActivity from a themed AppCompatActivity through goMakingActivity, then sets it up
 * from the recorded intent. It idles the main looper until the page finishes.
 */
package com.lanlatec.ttmj.activity

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.lanlatec.ttmj.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The making page reports the job to the server first; the server being hidden, it ends in its failure path and closes. */
@RunWith(RobolectricTestRunner::class)
class MakingActivityTest {

    @Test
    fun reportFailureClosesMakingPage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // Four empty strings, then 0 and 5, are the arguments the intent is built from.
        MakingActivity.goMakingActivity(host, "", "", "", "", 0, 5)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MakingActivity::class.java.name, intent.component?.className)
        val making = Robolectric.buildActivity(MakingActivity::class.java, intent).setup().get()
        // Up to 200 rounds of 50 ms, about 10 seconds, for the failed report to come back and
        // close the page.
        var tries = 0
        while (!making.isFinishing && tries++ < 200) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(making.isFinishing)
    }
}

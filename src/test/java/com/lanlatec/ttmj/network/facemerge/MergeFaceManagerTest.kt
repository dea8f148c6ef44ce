/*
 * Starts two tasks on the MergeFaceManager singleton and waits until the LiveData returned for
 * each carries status -1. The looper first advances 15 seconds of virtual time, so scheduled polls
 * run. Then a loop of 20 ms sleeps and looper drains, bounded by 10 seconds of wall time, delivers
 * results arriving from other threads.
 */
package com.lanlatec.ttmj.network.facemerge

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Two merges polled at once: the back end being hidden, each poll ends in its own task's failure. */
@RunWith(RobolectricTestRunner::class)
class MergeFaceManagerTest {

    @Test
    fun eachTaskHearsTheEndOfItsOwnPoll() {
        val manager = MergeFaceManager.getInstance()
        // startTask returns the LiveData for that task; the two tasks get different file names and
        // numbers.
        val first = manager.startTask("first.jpg", 1)
        val second = manager.startTask("second.jpg", 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        val deadline = System.currentTimeMillis() + 10_000
        // The loop stops once both tasks read -1, or at the deadline, and the assertions then show
        // which task missed.
        while ((first.value?.status != -1 || second.value?.status != -1) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(-1, first.value?.status)
        assertEquals(-1, second.value?.status)
    }
}

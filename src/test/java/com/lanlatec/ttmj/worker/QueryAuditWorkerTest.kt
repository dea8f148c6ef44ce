/*
 * Runs QueryAuditWorker through WorkManager's test builder with a single integer input and expects
 * its future to end as Failure. Because Robolectric's main looper only runs when told to, the test
 * pumps it itself until the future is done or ten seconds pass.
 */
package com.lanlatec.ttmj.worker

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QueryAuditWorkerTest {

    @Test
    fun auditThatCannotBeQueriedEndsTheChainInFailure() {
        val worker = TestListenableWorkerBuilder<QueryAuditWorker>(ApplicationProvider.getApplicationContext())
            .setInputData(workDataOf("" to 7))
            .build()
        val future = worker.startWork()
        // The audit address is hidden: the request fails and the dispatcher reports it on the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        // Without idle() here, work posted to the main looper would never run and the future could
        // not complete. The 20 ms sleep gives the worker's own threads time between rounds.
        while (!future.isDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If the deadline passed with the future still pending, this one-second get throws
        // TimeoutException instead of returning a result.
        val result = future.get(1, TimeUnit.SECONDS)
        // The result's text is the failure message, showing which Result came back when it is not
        // Failure.
        assertTrue(result.toString(), result is ListenableWorker.Result.Failure)
    }
}

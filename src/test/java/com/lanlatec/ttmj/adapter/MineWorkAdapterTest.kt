/*
 * Checks that MineWorkAdapter resets its time-left views when one view holder is bound to a
 * finished work and then rebound to a work still in progress, the way a RecyclerView reuses rows.
 * The helper builds a WorkModel whose id, status and watermark status all take the one number
 * passed in. Its deadline is an hour ahead, so a time left exists to show. The holder is created
 * once and bound to position 0, then to position 1.
 */
package com.lanlatec.ttmj.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.WorkModel
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class MineWorkAdapterTest {

    /**
     * validDeadline is in seconds: current milliseconds divided by 1000, plus 3600, so one hour
     * from now.
     */
    private fun work(status: Int) = WorkModel(
        id = status, uid = 1, status = status, videoTemplateId = 1, videoUrl = "", videoUrlWithWatermark = "",
        watermarkStatus = status, validDeadline = System.currentTimeMillis() / 1000 + 3600, imgUrl = "",
        firstFrameUrl = "", videoTemplateType = 0, videoUrlCoverUrl = "", videoUrlFirstFrameUrl = "",
        videoUrlGifUrl = "", estimateProcessTime = 0, retryTimes = 0, retryInterval = 0, playType = 1, unlockType = 0
    )

    /** A row that showed a finished work and is reused for one still processing shows no time left. */
    @Test
    fun reusedRowForAWorkInProcessingHidesTheTimeLeft() {
        // AppCompatActivity needs an AppCompat theme before its views are created, so the theme is
        // set before setup().
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val adapter = MineWorkAdapter()
        adapter.setList(listOf(work(2), work(1)))
        // A bare FrameLayout in the activity's context is the parent; view type 0 is passed.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // The first bind, a status 2 work, must show the time left, so the second bind has a
        // visible state to clear.
        assertEquals(View.VISIBLE, holder.leftTimeView.visibility)
        // The same holder is rebound to the status 1 work: the loading layout must show, and both
        // time-left views must be gone.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.loadingLayout.visibility)
        assertEquals(View.GONE, holder.leftTimeIcon.visibility)
        assertEquals(View.GONE, holder.leftTimeView.visibility)
    }
}

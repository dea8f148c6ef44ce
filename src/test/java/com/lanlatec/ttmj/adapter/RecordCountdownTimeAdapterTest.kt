/*
 * Checks that RecordCountdownTimeAdapter writes each duration into its item label and marks only
 * the selected item with a background. It also checks that a click moves the selection and that
 * the listener hears every change. The adapter sits in a horizontal RecyclerView that is the
 * content of a real activity. After each change the main looper is drained and the list is
 * measured and laid out, so view holders exist to inspect. Listener calls are kept as (index,
 * selected) pairs, so their order can be asserted.
 */
package com.lanlatec.ttmj.adapter

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatec.ttmj.R
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RecordCountdownTimeAdapterTest {

    @Test
    fun bindsDurationsIntoTheItemLayoutAndKeepsOnePicked() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val adapter = RecordCountdownTimeAdapter()
        val changes = ArrayList<Pair<Int, Boolean>>()
        adapter.setOnSelectChangedListener { index, selected -> changes.add(index to selected) }
        list.adapter = adapter
        activity.setContentView(list)
        adapter.setList(listOf(15, 30, 60))
        // Picking position 1 in code is expected to report (1, true) before any click happens.
        adapter.setSelectedPosition(1)
        // Draining runs the posted adapter updates; measure and layout at 1080 px wide then create
        // holders for all three items.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 200)

        // The label is looked up again on each call, because a layout pass may rebind holders.
        fun label(position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_countdown_time)

        assertEquals("15", label(0).text.toString())
        assertEquals("30", label(1).text.toString())
        // A background marks the picked item; an unpicked item has none.
        assertNotNull(label(1).background)
        assertNull(label(0).background)

        // Clicking item 2 should report the deselect of 1 and then the select of 2, after the
        // earlier (1, true).
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 200)

        assertEquals(2, adapter.getSelectedPosition())
        assertEquals(listOf(1 to true, 1 to false, 2 to true), changes)
        assertNotNull(label(2).background)
        assertNull(label(1).background)
    }
}

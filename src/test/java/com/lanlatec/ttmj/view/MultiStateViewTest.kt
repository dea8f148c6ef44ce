/*
 * Inflates the real collection screen layout and checks that its MultiStateView keeps exactly one
 * state view visible at a time. The test starts on the content state, then switches to error
 * through the Kotlin property and to empty through setViewState, so both ways of setting the state
 * are covered.
 */
package com.lanlatec.ttmj.view

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanlatec.ttmj.R
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class MultiStateViewTest {

    @Test
    fun showsOneStateAtATimeFromTheScreenLayout() {
        // The theme is set on the activity before setup(), so it is in place when the layout is
        // later inflated with this activity as its context.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // A null parent leaves the view detached from any window, which is enough here because the
        // test only reads states and visibility.
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_collection, null)
        val view = root.findViewById<MultiStateView>(R.id.multiStateView)

        val content = view.getView(MultiStateView.ViewState.CONTENT)
        // `is` is false for null, so this check also guards the `!!` on content below.
        assertTrue(content is RecyclerView)
        assertEquals(MultiStateView.ViewState.CONTENT, view.viewState)
        assertEquals(View.VISIBLE, content!!.visibility)
        assertEquals(View.GONE, view.getView(MultiStateView.ViewState.LOADING)!!.visibility)

        view.viewState = MultiStateView.ViewState.ERROR
        val error = view.getView(MultiStateView.ViewState.ERROR)!!
        assertNotNull(error.findViewById<View>(R.id.bt_retry))
        assertEquals(View.VISIBLE, error.visibility)
        // content is the instance captured before the switch, so this shows the old view is hidden
        // rather than replaced.
        assertEquals(View.GONE, content.visibility)

        view.setViewState(MultiStateView.ViewState.EMPTY)
        assertEquals(View.VISIBLE, view.getView(MultiStateView.ViewState.EMPTY)!!.visibility)
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.GONE, view.getView(MultiStateView.ViewState.LOADING)!!.visibility)
    }
}

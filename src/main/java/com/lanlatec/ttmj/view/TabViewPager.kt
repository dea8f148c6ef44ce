/*
 * ViewPager with swipe paging off until setScroll(true) is called; while it is off, both touch
 * hooks return false, so drags neither turn pages nor get consumed by the pager.
 */
package com.lanlatec.ttmj.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class TabViewPager(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var scrollEnabled = false

    fun setScroll(b: Boolean) {
        scrollEnabled = b
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (scrollEnabled)
            return super.onInterceptTouchEvent(ev)
        // Returning false leaves the gesture to the children and parents.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (scrollEnabled)
            return super.onTouchEvent(ev)
        return false
    }
}

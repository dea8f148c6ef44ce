/*
 * Runs the click callback only if more than throttle milliseconds have passed since the view's
 * stored click time, but Checkable views skip that check.
 */
package com.lanlatec.ttmj.view

import android.view.View
import android.widget.Checkable

class DebouncedClickListener<T : View>(
    private val view: T,
    private val throttle: Long,
    private val block: (T) -> Unit,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - view.getClickTime() > throttle || view is Checkable) {
            view.setClickTime(now)
            block.invoke(view)
        }
    }

}

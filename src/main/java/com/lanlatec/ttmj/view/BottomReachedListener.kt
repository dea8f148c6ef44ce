package com.lanlatec.ttmj.view

import androidx.recyclerview.widget.RecyclerView

/** Calls [onBottomReached] when a list scrolled down can scroll no further. */
abstract class BottomReachedListener : RecyclerView.OnScrollListener() {

    abstract fun onBottomReached()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) onBottomReached()
    }
}

/*
 * Adds half of the list's spare space beside the item before the first item and after the last, so
 * that either edge item can sit mid-list; middle items get no offset.
 */
package com.lanlatec.ttmj.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Pads the first and last item of a list so that either can be scrolled to the list's centre. */
class CenterSpacePaddingItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A child with no adapter position, such as one being removed, keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) return
        // Any layout manager other than a vertical LinearLayoutManager, including none, is treated
        // as horizontal.
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.VERTICAL
        // A child not yet laid out has no size, so it is measured unconstrained to get a size for
        // the arithmetic below.
        if (view.width == 0 || view.height == 0) view.measure(0, 0)
        // Example: a 1080 px wide list with a 200 px item gives (1080 - 200) / 2 = 440 px.
        val space = if (horizontal) (parent.width - view.measuredWidth) / 2 else (parent.height - view.measuredHeight) / 2
        if (position == 0) {
            if (horizontal) outRect.left = space else outRect.top = space
        }
        // With a single item both checks hold, so it is padded on both sides.
        if (position == count - 1) {
            if (horizontal) outRect.right = space else outRect.bottom = space
        }
    }
}

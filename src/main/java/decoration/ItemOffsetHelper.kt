package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Item spacing of lists: [spacing] px before every item but the first, along the list's direction. */
object ItemOffsetHelper {
    @JvmStatic
    fun applyOffsets(spacing: Int, outRect: Rect, view: View, parent: RecyclerView) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0) return
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        if (vertical) outRect.top = spacing else outRect.left = spacing
    }
}

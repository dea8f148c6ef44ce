package com.lanlatec.ttmj.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.lanlatec.ttmj.R
import com.lanlatec.app.util.ViewUtils

/** The "collect" hint: shown under the collect button it is attached to, gone when touched. */
class CollectionTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        setImageResource(R.drawable.icon_feature_collect)
    }

    /** Moves this view so that it hangs centred under [anchor]. */
    fun attachTo(anchor: View) {
        post {
            val anchorLoc = IntArray(2)
            val selfLoc = IntArray(2)
            anchor.getLocationInWindow(anchorLoc)
            getLocationInWindow(selfLoc)
            translationX += anchorLoc[0] + (anchor.width - width) / 2f - selfLoc[0]
            translationY += anchorLoc[1] + anchor.height - selfLoc[1].toFloat()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        ViewUtils.setGone(this)
        return true
    }
}

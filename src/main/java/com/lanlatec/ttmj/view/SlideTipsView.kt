/*
 * Overlay that shows the slide-tips layout centered over a colored background and hides itself on
 * any touch, returning true so the touch is consumed and views below never get it.
 */
package com.lanlatec.ttmj.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.ViewUtils

class SlideTipsView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context!!, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        // Inflated without a parent, so the layout root's own params are dropped and the centered
        // wrap-content params below replace them.
        var view = FrameLayout.inflate(context, R.layout.layout_slide_tips, null)
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        addView(view, layoutParams)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        ViewUtils.setGone(this)
        return true
    }

}

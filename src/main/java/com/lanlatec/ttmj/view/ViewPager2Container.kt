/*
 * Lets a horizontally scrollable child keep drags it can follow. On each move it compares the drag
 * with the touch-down point, and if the drag is mostly horizontal and any child can scroll that
 * way, it asks ancestors not to intercept. Up or cancel withdraws the request.
 */
package com.lanlatec.ttmj.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * @description 用来解决ViewPager2嵌套可横向滑动的子View时的事件传递问题
 */

class ViewPager2Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Touch-down point: every move is measured from here, not from the previous move.
     */
    private var lastY: Float = 0.toFloat()
    private var lastX: Float = 0.toFloat()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                var canScrollHorizontally = false
                val curX = ev.x
                val curY = ev.y
                val xDis = curX - lastX
                val yDis = curY - lastY
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    if (child.canScrollHorizontally(-1) && xDis > 0) {
                        // 如果子View可以向右滚动且手势是向右拖动，则继续交给子View处理（向右滚动）
                        canScrollHorizontally = true
                    }
                    if (child.canScrollHorizontally(1) && xDis < 0) {
                        // 如果子View可以向左滚动且手势是向左拖动，则继续交给子View处理（向左滚动）
                        canScrollHorizontally = true
                    }
                }

                // A 30 px right drag with 10 px vertical gives 10/30 ≈ 0.33 < 0.6, so ancestors
                // are blocked. A zero xDis gives infinity or NaN, so the test fails.
                if (abs(yDis) / abs(xDis) < 0.6f && canScrollHorizontally) {
                    requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_UP -> {
                requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}

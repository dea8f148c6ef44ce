/*
 * Helpers for view visibility, delayed or post-layout callbacks, and enlarging a child's touch
 * area. Each visibility helper ends in setVisible, setInvisible or setGone, which write
 * view.visibility. expandTouchArea installs a TouchTarget as the parent's touch delegate. It then
 * posts a step that finds the child's rect in parent coordinates, grows it by the dp amounts
 * converted to pixels, and stores it in the delegate's map. TouchTarget chooses a child on
 * ACTION_DOWN and forwards the following events to it.
 */
package com.lanlatec.app.util

import android.graphics.Rect
import android.os.Build
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.coordinatorlayout.widget.ViewGroupUtils

object ViewUtils {

fun setUniformPadding(view: View, @Px padding: Int) {
    view.setPadding(padding, padding, padding, padding)
}

// Forwards touches on the parent to the child whose enlarged rect contains the down event
private class TouchTarget(rect: Rect? = null, delegateView: View): TouchDelegate(rect, delegateView) {
    /**
     * Insertion order decides overlaps: findTarget returns the earliest-registered view whose rect
     * contains the point.
     */
    private val rectsByView: MutableMap<View, Rect> = LinkedHashMap()
    /**
     * Set on ACTION_DOWN and cleared on ACTION_CANCEL. Between those, every event goes to this
     * view.
     */
    private var target: View? = null

    private fun findTarget(x: Int, y: Int): View? {
        for((key, value) in rectsByView) {
            if(value.contains(x, y)) return key
        }
        return null
    }

    /**
     * Live map, not a copy. updateTouchBounds writes into it directly.
     */
    val rects: MutableMap<View, Rect> get() = rectsByView

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> target = findTarget(x, y)
            MotionEvent.ACTION_CANCEL -> target = null
        }
        // With no target, returns false so the parent handles the touch as usual.
        val delegate = target ?: return false
        val saveWidth = delegate.width / 2F
        val saveHeight = delegate.height / 2F
        // Moves the event to the child's centre so the child sees it inside its own bounds. For
        // example, a 40x20 child receives (20, 10) wherever the finger actually is.
        event.setLocation(saveWidth, saveHeight)
        return delegate.dispatchTouchEvent(event)
    }

}

fun setVisible(view: View) {
    view.visibility = View.VISIBLE
}

fun setVisibleIf(view: View, condition: Boolean) {
    if(condition) setVisible(view)
    else setGone(view)
}

/**
 * INVISIBLE when the condition is true, otherwise VISIBLE.
 */
fun setInvisibleIf(view: View, condition: Boolean) {
    if(condition) setInvisible(view)
    else setVisible(view)
}

fun setGoneIf(view: View, condition: Boolean) {
    if(condition) setGone(view)
    else setVisible(view)
}

/**
 * Only VISIBLE counts as shown. INVISIBLE and GONE both become VISIBLE.
 */
fun View.toggleVisibility(useGone: Boolean = true) {
    if(isVisible(this)) {
        if(useGone) setGone(this)
        else setInvisible(this)
    } else setVisible(this)
}

/**
 * The returned runnable can be passed to removeCallbacks to cancel it.
 */
fun postDelayedRunnable(view: View, delay: Long, block: () -> Unit): Runnable {
    val runnable = object : Runnable {
        override fun run() {
            block()
        }
    }
    view.postDelayed(runnable, delay)
    return runnable
}

fun View.whenMeasured(block: (View) -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onGlobalLayout() {
                // Zero-size layouts leave the listener attached. It is removed only once both
                // dimensions are positive.
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    block(this@whenMeasured)
                }
            }
        }
    )
}

fun expandTouchArea(view: View, widthDp: Int, heightDp: Int) {
    val parent = view.parent as? ViewGroup ?: return

    // An existing delegate is left in place. If it is not a TouchTarget, updateTouchBounds returns
    // without storing anything.
    if(parent.touchDelegate == null) {
        parent.touchDelegate = TouchTarget(delegateView = view)
    }

    // Posting defers the measurement until after layout, so getDescendantRect sees positioned
    // coordinates.
    view.post {
        updateTouchBounds(parent, view, widthDp, heightDp)
    }
}

private fun updateTouchBounds(parent: ViewGroup, view: View, widthDp: Int, heightDp: Int) {
    val bounds = Rect()
    ViewGroupUtils.getDescendantRect(parent, view, bounds)

    val padX = DisplayUtils.dpToPxInt(widthDp)
    val padY = DisplayUtils.dpToPxInt(heightDp)
    // Negative insets grow the rect. At density 2, 10dp gives 20px, so left 100 and right 200
    // become 80 and 220.
    bounds.inset(-padX, -padY)

    val delegate = parent.touchDelegate as? TouchTarget ?: return
    // Calling again for the same view replaces its earlier rect.
    delegate.rects.put(view, bounds)
}

fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

fun isGone(view: View): Boolean = view.visibility == View.GONE

fun isInvisible(view: View): Boolean = view.visibility == View.INVISIBLE

fun setInvisible(view: View) {
    view.visibility = View.INVISIBLE
}

fun setGone(view: View) {
    view.visibility = View.GONE
}

fun View.setVisibilityState(visible: Boolean, useGone: Boolean = true) {
    if (visible) {
        setVisible(this)
    } else {
        if (useGone) setGone(this)
        else setInvisible(this)
    }
}

fun runAfterLayout(view: View, action: () -> Unit) {
    val observer = view.viewTreeObserver
    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
            // Removed after the first layout pass whatever the size, unlike whenMeasured.
            observer.removeOnGlobalLayoutListener(this)
            action.invoke()
        }
    })
}

/**
 * Hiding uses GONE, so the view gives up its layout space.
 */
fun hide(view: View) {
    setGone(view)
}

fun show(view: View) {
    setVisible(view)
}
}

package com.lanlatec.ttmj.view.splash.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * The splash "click eye": a small view laid over an activity at fixed bounds
 * (width, height, left, top in dp) until it is hidden.
 */
object MtbSplashClickEye {

    private var bounds: IntArray? = null
    private var eyeRef: WeakReference<View>? = null
    private var listener: SplashListener? = null

    @JvmStatic
    fun setEyeBounds(bounds: IntArray) {
        this.bounds = bounds
    }

    @JvmStatic
    fun attachEye(view: View) {
        eyeRef = WeakReference(view)
    }

    /** Lays the attached view over [activity]; returns it, or null when none is attached. */
    @JvmStatic
    fun showEye(activity: Activity, listener: SplashListener?): View? {
        val eye = eyeRef?.get() ?: return null
        this.listener = listener
        (eye.parent as? ViewGroup)?.removeView(eye)
        val density = activity.resources.displayMetrics.density
        val b = bounds ?: intArrayOf(0, 0, 0, 0)
        val lp = FrameLayout.LayoutParams(
            if (b[0] > 0) (b[0] * density).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (b[1] > 0) (b[1] * density).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.leftMargin = (b[2] * density).toInt()
        lp.topMargin = (b[3] * density).toInt()
        activity.findViewById<ViewGroup>(android.R.id.content).addView(eye, lp)
        eye.visibility = View.VISIBLE
        return eye
    }

    @JvmStatic
    fun hide(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        if (eyeRef?.get() === view) eyeRef = null
        listener?.onSplashClosed()
        listener = null
    }
}

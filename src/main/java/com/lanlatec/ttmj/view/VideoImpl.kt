/*
 * Takes the view and callback that WebChromeClient hands out for custom views. showCustomView
 * hides the WebView, forces landscape and fullscreen, and lays the given view in a black frame
 * over the window's decor view; hideCustomView undoes each step and reports back to the callback.
 * One custom view is held at a time, and the orientation in force before showing is restored
 * afterwards.
 */
package com.lanlatec.ttmj.view

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

/** Full-screen playback of a web page's video: the page's video view is laid over the activity in landscape. */
class VideoImpl(private val activity: Activity, private val webView: WebView?) {

    private var customView: View? = null
    private var callback: WebChromeClient.CustomViewCallback? = null
    private var container: FrameLayout? = null
    /**
     * Saved before going fullscreen so hideCustomView can put it back.
     */
    private var oldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        if (view == null) return
        // A second view while one is shown is refused by telling its callback at once that it is
        // hidden; the shown view stays.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        oldOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        webView?.visibility = View.GONE
        // The frame is added to the decor view with match-parent size, so it covers the whole
        // window rather than only the content area.
        val frame = FrameLayout(activity).apply { setBackgroundColor(android.graphics.Color.BLACK) }
        frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        (activity.window.decorView as ViewGroup).addView(frame,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container = frame
        customView = view
        this.callback = callback
    }

    fun hideCustomView() {
        // With no view shown there is nothing to undo, so the saved orientation is not reapplied.
        if (customView == null) return
        activity.requestedOrientation = oldOrientation
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        container?.let { (activity.window.decorView as ViewGroup).removeView(it) }
        container = null
        customView = null
        // The callback is told only after the frame is removed and the fields cleared, then
        // dropped so it cannot be told twice.
        callback?.onCustomViewHidden()
        callback = null
        webView?.visibility = View.VISIBLE
    }

}

package com.lanlatec.ttmj.util

import android.view.View
import android.view.ViewGroup
import com.lanlatec.app.util.ViewUtils

/** View helpers of the ad and template screens; show/hide/expandTouchArea are ViewUtils' own. */
object ViewHelper {
    @JvmStatic
    fun hide(view: View) = ViewUtils.hide(view)

    @JvmStatic
    fun show(view: View) = ViewUtils.show(view)

    @JvmStatic
    fun expandTouchArea(view: View, widthDp: Int, heightDp: Int) = ViewUtils.expandTouchArea(view, widthDp, heightDp)

    /** Makes an ad container visible before an ad view goes into it. */
    @JvmStatic
    fun prepareContainer(container: ViewGroup) = ViewUtils.setVisible(container)

    /** Takes an emptied ad container off the screen. */
    @JvmStatic
    fun releaseContainer(container: ViewGroup) = ViewUtils.setGone(container)
}

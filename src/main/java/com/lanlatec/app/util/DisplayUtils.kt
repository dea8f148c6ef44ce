/*
 * Converts sp and dp to pixels using the system Resources display metrics instead of a Context,
 * and caches the scaled touch slop read from the application.
 */
package com.lanlatec.app.util

import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewConfiguration
import com.renvozo.library.application.BaseApplication
import kotlin.ReplaceWith

object DisplayUtils {

fun spToPxInt(sp: Int): Int {
    val px: Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            Resources.getSystem().displayMetrics
        )
    return px.toInt()
}

fun spToPx(sp: Float): Float {
    val px: Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            Resources.getSystem().displayMetrics
        )
    return px
}

/**
 * toInt truncates: 5dp at density 1.5 gives 7.5px and returns 7.
 */
fun dpToPxInt(dp: Int): Int {
    val px: Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            Resources.getSystem().displayMetrics
        )
    return px.toInt()
}

fun dpToPx(dp: Float): Float {
    val px: Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().displayMetrics
        )
    return px
}

/**
 * Read once, when DisplayUtils is first used, so BaseApplication.getApplication() must already
 * return the application at that point.
 */
private val TOUCH_SLOP: Int = ViewConfiguration.get(BaseApplication.getApplication()).scaledTouchSlop
fun getTouchSlop(): Int {
    return TOUCH_SLOP
}

@Deprecated("", ReplaceWith("dp",))
fun deprecatedDpInt(dp: Int) {

}

@Deprecated("", ReplaceWith("dp",))
fun deprecatedDp(dp: Float) {

}
}

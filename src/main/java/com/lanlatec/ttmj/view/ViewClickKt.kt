/*
 * Stores each view's last accepted click time in a view tag and attaches DebouncedClickListener
 * through setOnClickThrottle; a missing or non-Long tag reads as 0.
 */
package com.lanlatec.ttmj.view

import android.view.View

fun <T : View> T.getClickTime(): Long {
    // Read and write share this fixed key, so change both together.
    return getTag(1766613352) as? Long ?: 0
}

fun <T : View> T.setClickTime(time: Long) {
    setTag(1766613352, time)
}

/**
 * Default gap is 800 ms, and this replaces any click listener already set.
 */
fun <T : View> T.setOnClickThrottle(throttle: Long = 800L, block: (T) -> Unit) {
    setOnClickListener(
        DebouncedClickListener(
            this@setOnClickThrottle,
            throttle,
            block
        )
    )
}

/** The time of the last click let through on this view (as [getClickTime] / [setClickTime]). */
var View.clickTime: Long
    @JvmName("clickTimeOf") get() = getClickTime()
    @JvmName("clickTimeTo") set(value) = setClickTime(value)

@JvmName("getClickTimeOf")
fun getClickTime(view: View): Long = view.getClickTime()

@JvmName("setClickTimeOf")
fun setClickTime(view: View, time: Long) = view.setClickTime(time)

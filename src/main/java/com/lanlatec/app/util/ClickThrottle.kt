/*
 * Throttles rapid clicks with one shared timestamp: each check compares now with the previous call
 * and then stores now, so rejected taps also restart the 800 ms window.
 */
package com.lanlatec.app.util

/**
 * 点击事件节流工具。
 *
 * 用于防止用户快速连续点击导致的重复操作。
 *
 * 基于时间间隔机制：
 * - 每次点击时检查距上次点击的时间间隔
 * - 间隔小于[INTERVAL_MS]则拒绝执行
 */
object ClickThrottle {
    private var lastCallTime: Long = 0
    private const val INTERVAL_MS = 800

    /**
     * 检查点击是否可执行（未过期）。
     *
     * 无论返回true还是false，都会更新最后点击时间。
     *
     * @return true表示可执行，false表示点击过于频繁
     */
    fun isIntervalElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        val isElapsed = (currentTime - lastCallTime) >= INTERVAL_MS
        lastCallTime = currentTime
        return isElapsed
    }
}

/*
 * Formats timestamps as dates and turns the time left until a target moment into coarse countdown
 * text. A countdown picks the largest unit (day, hour or minute) that the remaining span strictly
 * exceeds and rounds to the nearest whole count. Spans of one minute or less, including targets
 * already in the past, give a fixed decoded string. Every date uses one shared SimpleDateFormat
 * built with the default locale.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object TimeFormatter {
    private val dateFormat = SimpleDateFormat(
        StringDecoder.decode("".toByteArray(),"".toByteArray()),
        Locale.getDefault()
    )

    /**
     * These are Int constants; DAY_MS is 86,400,000, well within Int range.
     */
    private const val MINUTE_MS = 60 * 1000
    private const val HOUR_MS = 60 * MINUTE_MS
    const val DAY_MS = 24 * HOUR_MS

    /**
     * 获取当天的开始时间（00:00:00.000）
     * @param timestampMillis 毫秒级时间戳
     * @return 当天开始时间的毫秒级时间戳
     */
    private fun getStartOfDay(timestampMillis: Long): Long {
        // Locale.CHINA affects calendar conventions, not the time zone, so midnight is found in
        // the device's default zone.
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        calendar.setTimeInMillis(timestampMillis)
        calendar.set(Calendar.HOUR_OF_DAY, 0) // 小时设为 0
        calendar.set(Calendar.MINUTE, 0)      // 分钟设为 0
        calendar.set(Calendar.SECOND, 0)      // 秒设为 0
        calendar.set(Calendar.MILLISECOND, 0) // 毫秒设为 0
        return calendar.getTimeInMillis()
    }

    /**
     * 将毫秒级时间戳格式化为日期字符串
     * @param timestampMillis 毫秒级时间戳
     * @return 格式化后的日期字符串
     */
    fun formatDate(timestampMillis: Long): String = dateFormat.format(Date(timestampMillis))

    /**
     * 根据目标时间戳生成带前后缀的倒计时字符串
     * @param endTimeMillis 目标时间的毫秒级时间戳
     * @param prefix 数值前的文本
     * @param suffix 数值后的文本
     * @return 格式化后的倒计时字符串
     */
    fun formatCountdown(endTimeMillis: Long, prefix: String, suffix: String): String {
        // Converting to Double keeps the fractions for roundToInt; a negative diff falls through
        // to the else branch.
        val diff: Double = (endTimeMillis - System.currentTimeMillis()).toDouble()
        return when {
            // The comparison is strict: exactly 24h takes the hour branch and shows 24, while 36h
            // is 1.5 days, which rounds to 2.
            diff > DAY_MS ->
                prefix + (diff / DAY_MS).roundToInt() + "" + suffix
            diff > HOUR_MS ->
                prefix + (diff / HOUR_MS).roundToInt() + "" + suffix
            diff > MINUTE_MS ->
                prefix + (diff / MINUTE_MS).roundToInt() + "" + suffix
            else -> StringDecoder.decode("".toByteArray(),"".toByteArray())
        }
    }

    /**
     * 格式化剩余时间的紧凑型字符串
     * @param endTimeMillis 目标时间的毫秒级时间戳
     * @return 格式化后的剩余时间字符串
     */
    fun formatCountdownShort(endTimeMillis: Long): String {
        val diff: Double = (endTimeMillis - System.currentTimeMillis()).toDouble()
        return when {
            // Uses the same thresholds as formatCountdown: 90 seconds is 1.5 minutes and is shown
            // as 2.
            diff > DAY_MS -> "" + (diff / DAY_MS).roundToInt() + ""
            diff > HOUR_MS -> "" + (diff / HOUR_MS).roundToInt() + StringDecoder.decode("".toByteArray(),"".toByteArray())
            diff > MINUTE_MS -> "" + (diff / MINUTE_MS).roundToInt() + StringDecoder.decode("".toByteArray(),"".toByteArray())
            else -> StringDecoder.decode("".toByteArray(),"".toByteArray())
        }
    }
}

/*
 * Samples JVM heap figures from Runtime into one shared MemoryStats object, then derives the used
 * bytes and a usage ratio from them.
 */
package com.lanlatec.app.util

import com.lanlatec.ttmj.StringDecoder

object MemoryMonitor {

    /**
     * Every sample() call reuses this object, so each call overwrites the values that an earlier
     * caller still holds.
     */
    private val stats: MemoryStats = MemoryStats()

    fun sample(): MemoryStats {
        stats.maxMemory = Runtime.getRuntime().maxMemory()//最大可用内存
        stats.totalMemory = Runtime.getRuntime().totalMemory()//系统已分配内存
        stats.freeMemory = Runtime.getRuntime().freeMemory()//系统剩余内存
        stats.usedMemory = stats.totalMemory - stats.freeMemory// 已使用内存
        // Usage is measured against the maximum heap, not the allocated heap: 64 MB used of a 256
        // MB maximum gives 0.25.
        stats.usage = stats.usedMemory * 1f / stats.maxMemory
        return stats
    }

    public data class MemoryStats(
        var maxMemory: Long = 0L,
        var totalMemory: Long = 0L,
        var freeMemory: Long = 0L,
        var usedMemory: Long = 0L,
        var usage: Float = 0f// 0.0 - 1.0之间，表示当前使用内存占最大可用内存的占比
    ) {
        override fun toString(): String {
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) + maxMemory + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + totalMemory + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + freeMemory + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + usedMemory + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + usage + ")"
        }
    }
}

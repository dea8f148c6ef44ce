/*
 * Lets callers choose which of two analytics platforms an event goes to.
 */
package com.lanlatec.ttmj.analytics

/**
 * 统计事件发往的平台
 */
enum class MTFPEventType {
    TALKING_DATA,
    TRACKING_IO
}

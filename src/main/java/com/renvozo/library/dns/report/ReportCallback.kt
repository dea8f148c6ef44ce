/*
 * Declares a callback that receives a host, a report level from the companion constants and an
 * optional message.
 */
package com.renvozo.library.dns.report

interface ReportCallback {
    fun report(host: String, reportLevel: Int, message: String?)

    /**
     * 上报等级
     */
    companion object {
        const val LEVEL_LOW = 0
        const val LEVEL_HIGH = 1
    }
}

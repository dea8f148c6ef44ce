/*
 * Pairs a requested URL with optional timing segments and a content length that defaults to zero.
 */
package com.renvozo.chaos.reporter.params

data class ResponseTraceBean(
    val url: String, val trace: java.util.ArrayList<TimeTrace>?, val contentLength: Int = 0
)

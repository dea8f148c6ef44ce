/*
 * Describes one timing segment of a response as a range label with its duration.
 */
package com.renvozo.chaos.reporter.params

data class TimeTrace(
    val range: String,
    val duration: Long
)

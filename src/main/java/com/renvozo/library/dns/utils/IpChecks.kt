package com.renvozo.library.dns.utils

/**
 * Checks of IP literals (no lookup is made).
 */
private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

private val IPV6 = Regex("^[0-9a-fA-F:.]+$")

fun String.isIpv4(): Boolean = IPV4.matches(this)

/** An IPv6 literal: hex groups split by ':' (at least two), maybe ending in an IPv4 part. */
fun String.isIpv6(): Boolean {
    val text = removePrefix("[").removeSuffix("]").substringBefore('%')
    if (!text.contains(':') || !IPV6.matches(text)) return false
    return try {
        IpAddressParser.parseIpv6(text).size == 16
    } catch (e: IllegalArgumentException) {
        false
    }
}

fun String.isIpAddress(): Boolean = isIpv4() || isIpv6()

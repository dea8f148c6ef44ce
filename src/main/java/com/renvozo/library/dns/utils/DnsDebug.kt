package com.renvozo.library.dns.utils

/**
 * FastDns's log switch and lines: the same thing as DnsLog.
 */
typealias DnsDebug = com.renvozo.library.dns.DnsLog

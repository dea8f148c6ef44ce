/*
 * Turns IP text into the bytes of the address in network order, throwing IllegalArgumentException
 * through require on anything malformed. parseIpv6 calls parseIpv4 for an embedded IPv4 tail and
 * the private groups helper for each side of "::".
 */
package com.renvozo.library.dns.utils

/**
 * Turns IP literals into the bytes InetAddress.getByAddress takes.
 */
object IpAddressParser {

    fun parseIpv4(ip: String): ByteArray {
        val parts = ip.trim().split(".")
        require(parts.size == 4) { "not an IPv4 address: $ip" }
        return ByteArray(4) { i ->
            val value = parts[i].toIntOrNull()
            // Rejects a part that is out of range or not a number, such as "256" or "".
            require(value != null && value in 0..255) { "not an IPv4 address: $ip" }
            value.toByte()
        }
    }

    fun parseIpv6(ip: String): ByteArray {
        // Accepts the bracketed URL form and drops a zone suffix: "[fe80::1%wlan0]" becomes
        // "fe80::1".
        var text = ip.trim().removePrefix("[").removeSuffix("]").substringBefore('%')
        val words = ArrayList<Int>()
        // an IPv4 tail ("::ffff:1.2.3.4") stands for the last two groups
        val lastColon = text.lastIndexOf(':')
        var tail: ByteArray? = null
        if (text.indexOf('.', lastColon) > -1) {
            tail = parseIpv4(text.substring(lastColon + 1))
            // The tail is replaced by two zero groups so the group count still comes to 8; its
            // real bytes are copied over bytes 12 to 15 at the end.
            text = text.substring(0, lastColon + 1) + "0:0"
        }
        val halves = text.split("::")
        require(halves.size <= 2) { "not an IPv6 address: $ip" }
        val head = groups(halves[0], ip)
        val rest = if (halves.size == 2) groups(halves[1], ip) else emptyList()
        val missing = 8 - head.size - rest.size
        // With "::" at least one zero group is filled in, without it exactly 8 groups are needed:
        // "fe80::1" gives head [0xfe80], rest [1] and 6 zeros.
        require(if (halves.size == 2) missing >= 1 else missing == 0) { "not an IPv6 address: $ip" }
        words.addAll(head)
        repeat(missing) { words.add(0) }
        words.addAll(rest)
        val bytes = ByteArray(16)
        for (i in 0 until 8) {
            // High byte first; toByte keeps the low 8 bits.
            bytes[2 * i] = (words[i] shr 8).toByte()
            bytes[2 * i + 1] = words[i].toByte()
        }
        if (tail != null) {
            System.arraycopy(tail, 0, bytes, 12, 4)
        }
        return bytes
    }

    private fun groups(text: String, ip: String): List<Int> {
        if (text.isEmpty()) return emptyList()
        return text.split(":").map {
            // Each group is 1 to 4 hex digits, so "1:::2" fails on its empty group.
            val value = if (it.length in 1..4) it.toIntOrNull(16) else null
            require(value != null) { "not an IPv6 address: $ip" }
            value
        }
    }
}

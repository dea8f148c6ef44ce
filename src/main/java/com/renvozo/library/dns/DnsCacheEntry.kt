package com.renvozo.library.dns

import java.net.InetAddress

/**
 * lookupAddresses returns this same list object, so removals here reach its holders.
 */
data class DnsCacheEntry(
    var expireTimeMillis: Long,
    var addressList: ArrayList<InetAddress>
) {
    override fun toString(): String {
        return "DNSCache(expireTime=$expireTimeMillis, ip=$addressList)"
    }
}

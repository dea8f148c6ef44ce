package com.renvozo.library.dns

import java.net.InetAddress

/**
 * lookupAddresses returns this same list object; dropCachedAddress replaces it rather than
 * changing it, so holders keep the list they were given.
 */
data class DnsCacheEntry(
    var expireTimeMillis: Long,
    var addressList: ArrayList<InetAddress>
) {
    override fun toString(): String {
        return "DNSCache(expireTime=$expireTimeMillis, ip=$addressList)"
    }
}

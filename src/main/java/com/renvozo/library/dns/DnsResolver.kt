/*
 * Host-to-address lookup contract. FastDns uses the first registered resolver that returns a
 * non-empty list.
 */
package com.renvozo.library.dns

import java.net.InetAddress
import java.net.MalformedURLException
import java.net.UnknownHostException

interface DnsResolver {
    @Throws(UnknownHostException::class, MalformedURLException::class)
    fun lookup(host: String): List<InetAddress>
}

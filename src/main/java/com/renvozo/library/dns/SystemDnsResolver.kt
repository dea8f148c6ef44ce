/*
 * Resolves hosts through OkHttp's system Dns and turns any failure into an empty list, logging it
 * only when DnsLog is enabled.
 */
package com.renvozo.library.dns

import okhttp3.Dns
import java.net.InetAddress

internal class SystemDnsResolver : DnsResolver {
  override fun lookup(host: String): List<InetAddress> {
    try {
      return Dns.SYSTEM.lookup(host)
    } catch (throwable: Throwable) {
      if (DnsLog.enabled) {
        DnsLog.warn("Systemdns lookup fail.I catch the exception:")
        throwable.printStackTrace()
      }
    }
    return ArrayList()
  }
}

/*
 * Resolves a host with an HTTP GET to a fixed endpoint. The host name is encoded with the key from
 * APP_CONFIG and sent with the app id, and the response is decoded with the same key. Only the
 * text before the first comma is read, either as one address or as a semicolon list. Non-200
 * responses and thrown errors go to the configured dnsReport with code 1. Every failure ends as an
 * empty list, never null.
 */
package com.renvozo.library.dns

import android.text.TextUtils
import com.renvozo.library.dns.utils.DnsDebug
import com.renvozo.library.dns.utils.DnsHelper
import com.renvozo.library.dns.utils.IpAddressParser
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.URL

internal class HttpDnsResolver : DnsResolver {
  @Throws(MalformedURLException::class)
  override fun lookup(host: String): List<InetAddress> {
    if (DnsDebug.enabled) {
      DnsDebug.debug("####HttpDNS lookup####")
    }

    // Stays null until at least one address is added; the closing elvis turns null into an empty
    // list.
    var result: List<InetAddress>? = null
    val map = HashMap<String, String>()
    val config = APP_CONFIG
    map["dn"] = DnsHelper.encode(host, config[1])
    map["ttl"] = "1"
    map["id"] = config[0]

    val url = URL(buildUrlWithParams(map))

    val conn = url.openConnection() as HttpURLConnection

    conn.useCaches = false
    conn.doInput = true
    // Connecting waits at most 3000 ms and reading at most 5000 ms; a timeout throws and is caught
    // below.
    conn.connectTimeout = CONNECT_TIMEOUT_MS
    conn.readTimeout = READ_TIMEOUT_MS
    try {
      // 连接请求
      conn.connect()
      val responseCode = conn.responseCode
      if (responseCode == 200) {
        var reader: BufferedReader? = null
        val builder = StringBuilder()
        try {
          val inputStream = conn.inputStream
          reader = BufferedReader(InputStreamReader(inputStream))
          var line: String? = null
          // The lambda assigns and returns each line, so the loop stops at end of stream; lines
          // are joined without separators.
          while ({ line = reader.readLine();line }() != null) builder.append(line)
        } finally {
          reader?.close()
        }
        if (builder.isEmpty()) {
          // Returning here still runs the outer finally, so the connection is disconnected.
          return result ?: ArrayList()
        }
        val ipList = ArrayList<InetAddress>()
        val decodeInfo = DnsHelper.decode(builder.toString(), APP_CONFIG[1])
        if (!decodeInfo.contains(",")) {
          return result ?: ArrayList()
        }
        val infoArray = decodeInfo.split(",".toRegex()).toTypedArray()
        val ips = infoArray[0]

        if (ips.contains(";")) {
          // ipv4 or ipv6
          val subIpArray = ips.split(";".toRegex()).toTypedArray()
          for (subIp in subIpArray) {
            when {
              subIp.contains(":") -> {
                val ipAddressV6 = IpAddressParser.parseIpv6(subIp)
                ipList.add(InetAddress.getByAddress(ipAddressV6))
              }

              else -> {
                val ipAddressV4 = IpAddressParser.parseIpv4(subIp)
                ipList.add(InetAddress.getByAddress(ipAddressV4))
              }
            }
          }
        } else {
          // A single entry is parsed only when it is non-empty and accepted by isIpAddress;
          // otherwise the list stays empty.
          if (!TextUtils.isEmpty(ips) && DnsHelper.isIpAddress(ips)) {
            when {
              ips.contains(":") -> {
                val ipAddressV6 = IpAddressParser.parseIpv6(ips)
                ipList.add(InetAddress.getByAddress(ipAddressV6))
              }

              else -> {
                val ipAddressV4 = IpAddressParser.parseIpv4(ips)
                ipList.add(InetAddress.getByAddress(ipAddressV4))
              }
            }

          }

        }
        if (ipList.isNotEmpty()) {
          result = ipList
        }
      } else {
        FastDns.getInstance().getConfig()?.dnsReport?.report(host, 1, "Response Error:$responseCode")
      }
    } catch (throwable: Throwable) {
      // Also catches parse and I/O errors; result is still null at this point, so the caller gets
      // an empty list.
      FastDns.getInstance().getConfig()?.dnsReport?.report(host, 1,
          throwable.message)
    } finally {
      conn.disconnect()
    }
    return result ?: ArrayList()
  }

  internal companion object {
    private const val BASE_URL = "http://119.29.29.29/d"

    /**
     * build request url
     */
    @JvmStatic
    private fun buildUrlWithParams(params: Map<String, String>?): String {
      val stringBuilder = StringBuilder(BASE_URL)
      // Null or empty params give the bare base URL.
      if (params != null && params.isNotEmpty()) {
        stringBuilder.append("?")
        val paramSet = params.entries
        val iterator = paramSet.iterator()
        var entry: Map.Entry<String, String>
        var key: String
        var value: String?
        while (iterator.hasNext()) {
          entry = iterator.next()
          key = entry.key
          value = entry.value
          // Values are appended as given, and HashMap iteration decides the order, so the result
          // is dn, ttl and id joined by ampersands in any order.
          stringBuilder.append(key).append("=").append(value).append("&")

        }
        // Drops the ampersand left after the last pair.
        stringBuilder.deleteCharAt(stringBuilder.length - 1)
      }
      return stringBuilder.toString()
    }


    /**
     * app id
     */
    private const val APP_ID = "<APP_ID>"
    /**
     * app id对应的秘钥
     */
    private const val ENCRYPT_KEY = "<ENCRYPT_KEY>"
    /**
     * app id and key
     */
    private val APP_CONFIG: Array<String> = arrayOf(APP_ID, ENCRYPT_KEY)
    /**
     * connect timeout config
     */
    private const val CONNECT_TIMEOUT_MS: Int = 3000
    /**
     * read data timeout config
     */
    private const val READ_TIMEOUT_MS: Int = 5000
  }
}

/*
 * Resolves host names to IP addresses through a process-wide singleton that caches one address
 * list per domain, each with an expiry time. Lookups go through lookupAddresses. With no config,
 * only the system resolver is used and nothing is cached. With a config, a cached list is returned
 * at once, an expired one is still served while a background refresh runs, and a miss is resolved
 * synchronously through the resolver chain. Entries are created only by resolveDomain and
 * resolveWithSystem, which both sort the addresses by IP family and remove the entry when the
 * result is empty. Most paths take the single lock object, so resolutions run one at a time.
 */
package com.renvozo.library.dns

import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import com.renvozo.library.dns.utils.DnsDebug
import com.renvozo.library.dns.utils.isIpAddress
import com.renvozo.library.dns.utils.isIpv4
import com.renvozo.library.dns.utils.isIpv6
import parselist.ParseListLoader
import java.net.InetAddress
import java.net.URI
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class FastDns private constructor() {
    companion object {
        /**
         * 通配符 host，预加载时跳过
         */
        private const val WILDCARD_HOST = ".*"
        /**
         * 解析正确的dns保留时间，单位：ms
         */
        private const val DNS_TTL = 501000L
        /**
         * Volatile, so the double-checked creation in getInstance publishes a fully built
         * instance. The second null check inside the lock stops two threads from each creating
         * one.
         */
        @Volatile
        private var instance: FastDns? = null
        @JvmStatic
        fun getInstance(): FastDns {
            if (instance == null) {
                synchronized(FastDns::class) {
                    if (instance == null) {
                        instance = FastDns()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * While this is null, lookupAddresses bypasses the cache, replaceHostWithIp and
     * preloadConfiguredHosts return at once, and refreshCache does nothing when called on the main
     * thread.
     */
    private var dnsConfig: FastDnsConfig? = null
    /**
     * Read only by sortAddresses. Once enablePreferIpv6 sets it, nothing here clears it.
     */
    private var preferIpv6 = false

    /**
     * Keyed by the exact string passed in. IP literals are cached too, under their own text.
     */
    private val dnsCache = ConcurrentHashMap<String, DnsCacheEntry>()
    private val systemResolver = SystemDnsResolver()
    /**
     * Ordered chain tried by resolveDomain. It starts with the system resolver alone, and each
     * addResolver call rebuilds it as a two-element array from the current first entry and the new
     * resolver.
     */
    private var resolvers: Array<DnsResolver> = arrayOf(systemResolver)

    private val lock = Object()

    private val compileHostThreadPool by lazy {
        // The queue is unbounded, so ThreadPoolExecutor never grows past its single core thread
        // and background refreshes run one after another. The pool is created lazily, on the first
        // expired hit.
        ThreadPoolExecutor(1, 4, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), ThreadPoolExecutor.DiscardPolicy())
    }

    fun addResolver(dnsTool: DnsResolver) {
        synchronized(lock) {
            if (!resolvers.contains(dnsTool)) {
                // When the config marks HTTP DNS as high priority, an HttpDnsResolver goes in
                // front of the current first resolver; any other resolver is placed after it.
                resolvers = if (dnsConfig?.httpDnsHighPriority == true && dnsTool is HttpDnsResolver) {
                    arrayOf(dnsTool, resolvers[0])
                } else {
                    arrayOf(resolvers[0], dnsTool)
                }
            }
        }
    }

    fun refreshCache() {
        // 在主线程时转到线程池刷新
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dnsConfig?.threadPool?.execute {
                synchronized(lock) {
                    dnsCache.entries.forEach {
                        resolveDomain(it.key!!)
                    }
                }
            }
        } else {
            synchronized(lock) {
                dnsCache.entries.forEach {
                    resolveDomain(it.key!!)
                }
            }
        }
    }

    /**
     * 移除当前缓存的首个IP，只剩一个时重新用系统解析
     */
    fun dropCachedAddress(domain: String) {
        // A cheap exit taken before the lock is acquired; the check is repeated inside the lock.
        if (dnsCache.isEmpty()) return
        synchronized(lock) {
            if (dnsCache.isNotEmpty()) {
                val old = dnsCache[domain]
                if (old != null) {
                    // With 3 addresses, the first call leaves 2 and the second leaves 1. At 1 the
                    // domain is resolved again with the system resolver only, replacing the entry.
                    // A new list replaces the cached one, so a caller iterating the list it was
                    // given is not disturbed.
                    if (old.addressList.size > 1) {
                        old.addressList = ArrayList(old.addressList.subList(1, old.addressList.size))
                    }
                    if (old.addressList.size == 1) {
                        resolveWithSystem(domain)
                    }
                }
            }
        }
    }

    fun enablePreferIpv6() {
        preferIpv6 = true
    }

    fun getConfig() = dnsConfig

    fun containsDomain(domain: String): Boolean {
        if (dnsCache.isEmpty()) return false
        return synchronized(lock) {
            dnsCache.containsKey(domain)
        }
    }

    /**
     * Unlike containsDomain, this reads the map without the lock and logs the result when
     * debugging is on.
     */
    fun isHostCached(domain: String?): Boolean {
        if (TextUtils.isEmpty(domain)) return false
        val hit = dnsCache.containsKey(domain!!)
        if (DnsDebug.enabled) {
            DnsDebug.warn("hitCache domain=[$domain] , inCache=$hit")
        }
        return hit
    }

    fun setConfig(c: FastDnsConfig) {
        dnsConfig = c
        // Logging is on only when the new config asks for it. Calling this again replaces the
        // whole previous config.
        DnsDebug.enabled = dnsConfig?.logEnable == true
    }

    /**
     * Returns the url with its host replaced by the first cached or resolved address together with
     * true, or the unchanged url together with false. Disabled replacement, https, IP or empty
     * hosts, no usable address and errors while building the new url all give false. Errors from
     * the lookup itself propagate.
     */
    @Throws(URISyntaxException::class)
    fun replaceHostWithIp(url: String): Pair<String, Boolean> {
        val conf = dnsConfig ?: return Pair(url, false)
        val enable = conf.enableReplaceHostToIP
        if (!enable) return Pair(url, false)
        val uri = Uri.parse(url)
        // Left unchanged for https, where an IP in place of the host name would not match the
        // server certificate.
        if (uri.scheme == "https") return Pair(url, false)
        val host = URI(url).host
        return if (!host.isNullOrEmpty()) {
            if (host.isIpAddress()) {
                if (DnsDebug.enabled) {
                    DnsDebug.warn("replaceHostToIP fail.Host is a IP Style")
                }
                Pair(url, false)
            } else {
                synchronized(lock) {
                    val addressList = lookupAddresses(host)
                    val replaceH = try {
                        val addr = if (addressList.isNotEmpty()) addressList[0] else null
                        if (addr?.hostAddress.isNullOrEmpty()) {
                            Pair(url, false)
                        } else {
                            val hostAddress = addr!!.hostAddress
                            val address = if (hostAddress.isIpv6()) {
                                "[$hostAddress]"
                            } else {
                                hostAddress
                            }
                            // Only the first occurrence, the host after the scheme, is replaced;
                            // the path and query keep theirs.
                            Pair(url.replaceFirst(host, address, false), true)
                        }
                    } catch (e: Throwable) {
                        Pair(url, false)
                    }
                    replaceH
                }
            }
        } else {
            if (DnsDebug.enabled) {
                DnsDebug.warn("replaceHostToIP fail.Host is null")
            }
            Pair(url, false)
        }
    }

    fun lookupAddresses(domain: String): List<InetAddress> {
        // Without a config, every call goes to the system resolver and nothing is stored.
        return if (dnsConfig == null) {
            systemResolver.lookup(domain)
        } else {
            synchronized(lock) {
                val srcIVListData = dnsCache[domain]
                if (DnsDebug.enabled) {
                    DnsDebug.log("getIPByDomain [$domain] begin -> dnsCache:$srcIVListData ")
                }
                // Cached IP literals are returned regardless of expireTimeMillis. A miss goes only
                // to the system resolver, skipping any added resolvers.
                if (domain.isIpv4()) {
                    if (srcIVListData != null && srcIVListData.addressList.isNotEmpty()) {
                        if (DnsDebug.enabled) {
                            DnsDebug.log("getIPByDomain [$domain] : IPV4 -> return cache ${srcIVListData.addressList}")
                        }
                        srcIVListData.addressList
                    } else {
                        resolveWithSystem(domain)
                    }
                } else if (domain.isIpv6()) {
                    if (srcIVListData != null && srcIVListData.addressList.isNotEmpty()) {
                        if (DnsDebug.enabled) {
                            DnsDebug.log("getIPByDomain [$domain] : IPV6 -> return cache. ${srcIVListData.addressList}")
                        }
                        srcIVListData.addressList
                    } else {
                        resolveWithSystem(domain)
                    }
                } else {
                    if (srcIVListData != null && srcIVListData.addressList.isNotEmpty()) {
                        val now = System.currentTimeMillis()
                        // A stale list is still returned while resolveDomain runs on the
                        // background pool. With a ttl of 501000 ms, an entry made at time t is
                        // fresh until t+501000, and after that each lookup queues another refresh
                        // until the entry is replaced.
                        if (now > srcIVListData.expireTimeMillis || srcIVListData.addressList.isEmpty()) {
                            if (DnsDebug.enabled) {
                                DnsDebug.warn("[$domain] was expired.")
                            }
                            compileHostThreadPool.execute {
                                resolveDomain(domain)
                            }
                        }
                        if (DnsDebug.enabled) {
                            DnsDebug.warn("getIPByDomain as Cache => [$domain] ip=${srcIVListData.addressList} ")
                        }
                        srcIVListData.addressList
                    } else {
                        // A miss is resolved synchronously while the lock is held, so concurrent
                        // lookups wait for it to finish.
                        resolveDomain(domain)
                    }
                }
            }
        }
    }

    /**
     * Loads the preload and whitelist host lists off the calling thread and resolves each listed
     * host that is missing or expired. Any failure, including one from the loader, is swallowed
     * and printed only when debugging is on.
     */
    fun preloadConfiguredHosts() {
        val conf = dnsConfig ?: return
        if (DnsDebug.enabled) {
            DnsDebug.log("prepare ....")
        }
        conf.threadPool.execute {
            if (DnsDebug.enabled) {
                DnsDebug.log("Thread ${Thread.currentThread().id} is starting ...")
            }
            try {
                val listData = ParseListLoader().load()
                if (listData != null) {
                    val preloadlist: MutableList<String>? = listData.Preloadlist
                    val whitelist: MutableList<String>? = listData.Whitelist
                    if (preloadlist.isNullOrEmpty()) {
                        if (DnsDebug.enabled) {
                            DnsDebug.log("preloadlist is empty.")
                        }
                    } else {
                        preloadDomains(preloadlist)
                    }
                    if (whitelist.isNullOrEmpty()) {
                        if (DnsDebug.enabled) {
                            DnsDebug.log("whitelist is empty.")
                        }
                    } else {
                        if (DnsDebug.enabled) {
                            DnsDebug.log("whitelist size:${whitelist.toTypedArray().contentToString()}")
                        }
                        preloadDomains(whitelist)
                    }
                }
            } catch (e: Throwable) {
                if (DnsDebug.enabled) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Always re-resolves now, even when a fresh entry exists. Null or empty domains are ignored.
     */
    fun prefetchDomain(domain: String?) {
        if (domain == null || domain.isEmpty()) return
        synchronized(lock) {
            resolveDomain(domain)
        }
    }

    /**
     * Skips the wildcard entry, empty strings and IP literals. Because it goes through
     * lookupAddresses, a missing host is resolved synchronously on this pool thread, while an
     * expired one is handed to the background refresh and its stale list is kept for now.
     */
    private fun preloadDomains(whitelist: List<String>) {
        whitelist.forEach {
            if (WILDCARD_HOST != it && it.isNotEmpty() && !it.isIpAddress()) {
                synchronized(lock) {
                    val cacheIp = dnsCache[it]
                    if (cacheIp == null || cacheIp.expireTimeMillis < System.currentTimeMillis()) {
                        lookupAddresses(it)
                    }
                }
            }
        }
    }

    /**
     * Asks each resolver in order and keeps the first non-empty answer, sorted; later resolvers
     * are not consulted. A result becomes the new entry, expiring at now plus the TTL. An empty
     * result removes the entry, so a failed refresh evicts stale addresses. If a resolver throws,
     * the exception propagates and the cache is left as it was.
     */
    private fun resolveDomain(domain: String): ArrayList<InetAddress> {
        val addressList = ArrayList<InetAddress>()
        synchronized(lock) {
            if (DnsDebug.enabled) {
                DnsDebug.log("decode [$domain] begin ...")
            }
            for (resolver in resolvers) {
                val list = resolver.lookup(domain)
                if (list.isNotEmpty()) {
                    addressList.addAll(sortAddresses(list))
                    break
                }
            }
            if (DnsDebug.enabled) {
                DnsDebug.log("getIPByDomain [$domain] new result.$addressList")
            }
            if (addressList.isNotEmpty()) {
                dnsCache[domain] = DnsCacheEntry(System.currentTimeMillis() + getCacheTtl(), addressList)
            } else {
                dnsCache.remove(domain)
            }
            return addressList
        }
    }

    /**
     * Groups addresses by family, IPv4 first unless preferIpv6 is set, keeping the order within
     * each group. For example, [v6a, v4a, v4b] becomes [v4a, v4b, v6a], or stays [v6a, v4a, v4b]
     * when IPv6 is preferred. Entries with an empty host address are left out of the groups. A
     * single address, or grouping that yields nothing, copies the input as it is.
     */
    private fun sortAddresses(result: List<InetAddress>): ArrayList<InetAddress> {
        val list = ArrayList<InetAddress>()
        if (result.isNotEmpty()) {
            if (result.size> 1) {
                val ipv4 = ArrayList<InetAddress>()
                val ipv6 = ArrayList<InetAddress>()
                result.forEach {
                    if (it.hostAddress.isIpv6()) {
                        ipv6.add(it)
                    } else {
                        if (!it.hostAddress.isNullOrEmpty()) {
                            ipv4.add(it)
                        }
                    }
                }
                if (preferIpv6) {
                    if (ipv6.isNotEmpty()) {
                        list.addAll(ipv6)
                    }
                    if (ipv4.isNotEmpty()) {
                        list.addAll(ipv4)
                    }
                } else {
                    if (ipv4.isNotEmpty()) {
                        list.addAll(ipv4)
                    }
                    if (ipv6.isNotEmpty()) {
                        list.addAll(ipv6)
                    }
                }
            }
            //未分组时，直接把result加入list
            if (list.isEmpty()) {
                list.addAll(result)
            }
        }
        return list
    }

    /**
     * Follows the same cache rules as resolveDomain but uses only the system resolver; it serves
     * IP literals and dropCachedAddress. Every caller already holds the lock, and it takes none
     * itself.
     */
    private fun resolveWithSystem(domain: String): ArrayList<InetAddress> {
        val addressList = ArrayList<InetAddress>()
        addressList.addAll(sortAddresses(systemResolver.lookup(domain)))
        if (DnsDebug.enabled) {
            DnsDebug.log("systemDecode [$domain] : $addressList")
        }
        if (addressList.isNotEmpty()) {
            dnsCache[domain] = DnsCacheEntry(System.currentTimeMillis() + getCacheTtl(), addressList)
        } else {
            dnsCache.remove(domain)
        }
        return addressList
    }

    /**
     * A config ttl overrides DNS_TTL. Since it is added to System.currentTimeMillis(), it counts
     * in milliseconds.
     */
    private fun getCacheTtl(): Long {
        return dnsConfig?.ttl ?: DNS_TTL
    }
}

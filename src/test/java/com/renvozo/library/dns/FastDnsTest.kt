/*
 * Exercises the shared FastDns instance, giving it a new config in each test. The first test
 * checks that a resolved host is cached and that a second lookup returns the identical list. The
 * second checks that host-to-IP replacement rewrites only the host of a URL. Because both tests
 * reconfigure the same singleton, each one sets every option it relies on.
 */
package com.renvozo.library.dns

import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class FastDnsTest {

    @Test
    fun secondLookupIsAnsweredFromTheCache() {
        val dns = FastDns.getInstance()
        dns.setConfig(FastDnsConfig(BaseApplication.getApplication(), "test", dnsReport = null))

        val first = dns.lookupAddresses("localhost")
        assertFalse(first.isEmpty())
        assertTrue(dns.isHostCached("localhost"))
        // a fresh resolution would build a new list; the cached entry hands back the same one
        assertSame(first, dns.lookupAddresses("localhost"))
    }

    @Test
    fun onlyTheHostOfAnHttpUrlBecomesTheAddress() {
        val dns = FastDns.getInstance()
        // enableReplaceHostToIP = true is what allows replaceHostWithIp to change the URL in this
        // test.
        dns.setConfig(FastDnsConfig(BaseApplication.getApplication(), "test", enableReplaceHostToIP = true, dnsReport = null))

        val (url, replaced) = dns.replaceHostWithIp("http://localhost/page?next=localhost")
        assertTrue(replaced)
        assertFalse(url, url.startsWith("http://localhost/"))
        assertTrue(url, url.endsWith("/page?next=localhost"))
    }
}

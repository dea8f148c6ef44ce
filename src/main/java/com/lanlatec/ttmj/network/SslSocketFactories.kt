/*
 * Builds an SSL socket factory whose trust manager sends server certificate checks to the
 * platform's default X509 trust manager, plus a hostname verifier that defers to the default HTTPS
 * verifier. createSocketFactory gets an SSLContext for a protocol name produced by StringDecoder,
 * initializes it with SystemTrustManager and a new SecureRandom, and returns the context's
 * factory.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslSocketFactories {

    class SystemTrustManager : X509TrustManager {
        // Server certificates are checked against the system's default trust store
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                // A null KeyStore makes the factory load the platform's default trust anchors.
                init(null as KeyStore?)
                // Takes the first X509TrustManager the factory offers; first() throws if there is
                // none.
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        override fun checkClientTrusted(chain: Array<X509Certificate?>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<X509Certificate?>?, authType: String?) {
            delegate.checkServerTrusted(chain, authType)
        }
        override fun getAcceptedIssuers(): Array<X509Certificate?> = emptyArray()
    }
    
    class SystemHostnameVerifier : HostnameVerifier {
        /**
         * A null hostname or session returns false before the default verifier is consulted.
         */
        override fun verify(hostname: String?, session: SSLSession?): Boolean =
            hostname != null && session != null &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    /**
     * Create an SSL socket factory that validates server certificates
     * against the system trust store
     */
    @JvmStatic
    fun createSocketFactory(): SSLSocketFactory = try {
        SSLContext.getInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf())).apply {
            init(null, arrayOf(SystemTrustManager()), SecureRandom())
        }.socketFactory
    } catch (e: Exception) {
        // Any checked failure, such as an unsupported protocol name or an init error, is rethrown
        // unchecked.
        throw RuntimeException(e)
    }
}

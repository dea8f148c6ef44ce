/*
 * Supplies a TLS socket factory and a hostname verifier that both hand their checks to the
 * platform defaults. The trust manager looks up the default X509 trust manager lazily on its first
 * use and forwards every call to it unchanged.
 */
package com.lanlatec.report.network

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TrustAllSslFactory {
    /**
     * 创建一个使用系统默认证书校验的 SSLSocketFactory
     */
    @JvmStatic
    fun createTrustAllSocketFactory(): SSLSocketFactory {
        // Any failure while creating or initialising the TLS context is rethrown as an unchecked
        // RuntimeException.
        return try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(TrustAllTrustManager()), SecureRandom())
            sslContext.socketFactory
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        // Initialising with a null KeyStore loads the system's default trusted certificates;
        // first() throws NoSuchElementException if no X509 manager is offered.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * 一个委托系统默认证书校验的 TrustManager
     */
    class TrustAllTrustManager : X509TrustManager {
        private val delegate: X509TrustManager by lazy { defaultTrustManager() }

        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<out X509Certificate> {
            return delegate.acceptedIssuers
        }
    }
    class AcceptAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            // Forwards each check to the default HTTPS hostname verifier, so its answer is always
            // the platform's.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}

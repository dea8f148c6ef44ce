/*
 * Supplies an SSLSocketFactory and a HostnameVerifier for HTTPS clients. The socket factory comes
 * from a new SSLContext, for the protocol named by StringDecoder, set up with one X509TrustManager
 * that forwards every check to the platform's default trust manager. The hostname verifier
 * likewise defers to HttpsURLConnection's default verifier. Each read of either property builds
 * new objects.
 */
package com.lanlatec.ttmj.util.image.glide.http

import com.lanlatec.ttmj.StringDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TrustAllSslUtils {




    private fun createTrustManager(): X509TrustManager {
        return TrustAllManager()
    }

    private fun createTrustManagers(): Array<TrustManager> {

        return arrayOf(createTrustManager())
    }

    val socketFactory: SSLSocketFactory
        get() {
            try {
                val sc = SSLContext.getInstance(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                )
                // Null key managers let the installed security providers supply their default key
                // manager.
                sc.init(null, createTrustManagers(), SecureRandom())
                return sc.socketFactory
            } catch (e: Exception) {
                // Any failure, such as an unknown protocol name, a missing X509TrustManager or an
                // init error, reaches the caller as an unchecked RuntimeException on each read of
                // the property.
                throw RuntimeException(e)
            }
        }

    /**
     * The default verifier is looked up on every call, so one installed later with
     * HttpsURLConnection.setDefaultHostnameVerifier also applies here.
     */
    private fun verifyHostname(s: String, sslSession: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
    }

    val hostnameVerifier: HostnameVerifier
        get() = HostnameVerifier { s, sslSession ->
            verifyHostname(
                s,
                sslSession
            )
        }

    /**
     * Created anew on each socketFactory read. Construction throws NoSuchElementException from
     * first() if the default factory yields no X509TrustManager, and the socketFactory getter
     * wraps that exception.
     */
    private class TrustAllManager : X509TrustManager {
        // Certificate checks are left to the platform's default trust store
        private val defaultTrustManager: X509TrustManager = TrustManagerFactory
            .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()

        @Throws(CertificateException::class)
        override fun checkClientTrusted(
            chain: Array<X509Certificate>,
            authType: String,
        ) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(
            chain: Array<X509Certificate>,
            authType: String,
        ) {
            // A CertificateException from the default manager passes through unchanged and aborts
            // the handshake, so server chains are accepted or rejected exactly as the platform
            // decides.
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }
}

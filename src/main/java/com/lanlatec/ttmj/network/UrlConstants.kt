/*
 * Holds the app host and request path strings, each produced by StringDecoder when its object is
 * first loaded. baseHost is the exception: it picks one host by matching EnvConstants.currentEnv
 * against decoded environment names, with a fallback host for any other value.
 */
package com.lanlatec.ttmj.network

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.EnvConstants

object UrlConstants {
    @JvmField
    val appHost: String = StringDecoder.decode(
        byteArrayOf(),
        byteArrayOf()
    )

    /**
     * Computed on first access and cached by lazy, so a later change to currentEnv does not change
     * it.
     */
    val baseHost: String by lazy {
        when (EnvConstants.currentEnv) {
            // Both names on this branch map to the same host; branches are tested top to bottom
            // and the first equal string wins.
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf())

            StringDecoder.decode(byteArrayOf(), byteArrayOf()) ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf())

            StringDecoder.decode(byteArrayOf(), byteArrayOf()) ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf())

            StringDecoder.decode(byteArrayOf(), byteArrayOf()) ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf())

            else ->
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
    }

    object UrlPaths {
        @JvmField
        val videoPath: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        @JvmField
        val listPath: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        @JvmField
        val detailPath: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

        @JvmField
        val uploadPath: String = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }
}

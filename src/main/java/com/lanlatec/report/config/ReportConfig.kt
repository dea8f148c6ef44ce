/*
 * Holds read-only report settings that are put together through a chained builder. Each setter
 * stores one value and returns the same builder, and build copies every field into a new
 * ReportConfig. Fields that are never set keep the builder defaults: JSON encoding, NORMAL
 * encryption, no gzip, the PRODUCT environment, and null key, secret and schema path.
 */
package com.lanlatec.report.config

class ReportConfig private constructor(
        val encodeType: EncodeConfig,
        val encryptType: EncryptConfig,
        val gzipType: GZipConfig,
        val appKey: String?,
        val secret: String?,
        val schemaPath: String?,
        val envType: EnvConfig
) {
    /**
     * Only Builder.build reaches this constructor, so outside code can get a config only through
     * the builder.
     */
    private constructor(builder: Builder) : this(
            builder.encodeType,
            builder.encryptType,
            builder.gzipType,
            builder.appKey,
            builder.secret,
            builder.schemaPath,
            builder.envType
    )

    /**
     * The private setters mean these fields change only through the chained methods below.
     */
    class Builder {
        var encodeType = EncodeConfig.JSON
            private set
        var encryptType = EncryptConfig.NORMAL
            private set
        var gzipType = GZipConfig.NO
            private set
        var appKey: String? = null
            private set
        var secret: String? = null
            private set
        var schemaPath: String? = null
            private set
        var envType = EnvConfig.PRODUCT
            private set

        fun build() = ReportConfig(this)

        fun setAppKey(appKey: String) = apply {
            this.appKey = appKey
        }

        fun setEncodeType(encode: EncodeConfig) = apply {
            this.encodeType = encode
        }

        fun setEncryptType(encrypt: EncryptConfig) = apply {
            this.encryptType = encrypt
        }

        fun setEnvType(envType: EnvConfig) = apply {
            this.envType = envType
        }

        fun setGzipType(gzip: GZipConfig) = apply {
            this.gzipType = gzip
        }

        fun setSchemaPath(schemaPath: String) = apply {
            this.schemaPath = schemaPath
        }

        fun setSecret(secret: String) = apply {
            this.secret = secret
        }


    }
}

/*
 * Chooses the base host from the selected environment.
 */
package com.lanlatec.report.const_

import com.lanlatec.report.config.EnvConfig

object UrlConstants {

    var environment: EnvConfig = EnvConfig.PRODUCT

    /**
     * Computed once, on first read, so environment must be set before then; later changes are
     * ignored. PRODUCT and BETA share one host.
     */
    val BASE_HOST by lazy {
        when (environment) {
            EnvConfig.PRODUCT -> "https://api.vendor.example"
            EnvConfig.PRE -> "http://pre-mda.partner.example"
            EnvConfig.QA -> "http://qa-api.vendor.example"
            EnvConfig.BETA -> "https://api.vendor.example"
        }
    }
}

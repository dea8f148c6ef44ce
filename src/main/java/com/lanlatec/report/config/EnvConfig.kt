/*
 * Lists the four environments, QA through PRODUCT, that ReportConfig can select.
 */
package com.lanlatec.report.config

enum class EnvConfig {
    QA, PRE, BETA, PRODUCT
}

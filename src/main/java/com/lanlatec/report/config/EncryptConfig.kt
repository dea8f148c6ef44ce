/*
 * Lists the two encryption choices, NORMAL or AES, that ReportConfig holds.
 */
package com.lanlatec.report.config

enum class EncryptConfig {
    NORMAL, AES
}

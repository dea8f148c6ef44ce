/*
 * Lists the two encoding choices, JSON or AVRO, that ReportConfig holds.
 */
package com.lanlatec.report.config

enum class EncodeConfig {
    JSON,AVRO
}

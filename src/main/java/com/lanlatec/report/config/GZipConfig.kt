/*
 * Lists the YES or NO gzip choice that ReportConfig holds.
 */
package com.lanlatec.report.config

enum class GZipConfig {
    YES, NO
}

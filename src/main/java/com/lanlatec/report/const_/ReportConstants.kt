/*
 * Holds the SDK name and the key names used for the distinct ID and launch count.
 */
package com.lanlatec.report.const_

object ReportConstants {
    const val SDK_NAME = "lanlatec_report"
    const val DISTINCT_ID_KEY = "distinct_id"
    const val LAUNCH_COUNT_KEY = "launch_count"
}

package com.lanlatec.report.util

import com.lanlatec.report.logger.ReportLogger

/**
 * Keeps a record of a server response: the body goes to the SDK log under the caller's tag
 * (e.g. "handleResponse: <url>").
 */
object ResponseRecorder {
    private const val TAG = "ResponseRecorder"

    @JvmStatic
    fun record(body: String, tag: String) {
        ReportLogger.debug(TAG, "$tag $body")
    }
}

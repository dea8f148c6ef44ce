/*
 * Holds optional device identifiers that uploads attach when non-empty.
 */
package com.lanlatec.report.core

class DeviceData {
    var deviceId: String? = null
    var imei: String? = null
    var androidId: String? = null
    var oaid: String? = null
}

/*
 * Exposes a static entry point whose three methods each hand their arguments unchanged to the
 * shared AnalysisInstance object, so Java callers can use them as static methods.
 */
package com.lanlatec.report

import android.app.Application

import com.lanlatec.report.config.ReportConfig
import com.lanlatec.report.core.AnalysisInstance
import com.lanlatec.report.core.DeviceData

object ReportSdk {

    @JvmStatic
    fun init(application: Application, reportConfig: ReportConfig) {
        AnalysisInstance.getInstance().init(application, reportConfig)
    }

    @JvmStatic
    fun setDeviceData(deviceData: DeviceData) {
        AnalysisInstance.getInstance().setDeviceData(deviceData)
    }

    /**
     * Callers that leave out priority get the value 50.
     */
    @JvmStatic
    @JvmOverloads
    fun onEvent(values: HashMap<String, Any>, priority: Int = 50) {
        AnalysisInstance.getInstance().onEvent(values, priority)
    }
}

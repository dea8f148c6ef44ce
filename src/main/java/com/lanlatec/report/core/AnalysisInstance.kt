/*
 * Collects analytics events into a local database and uploads them in batches. A caller first
 * passes a config to init, which picks the encoder and environment. onEvent and onLaunchEvent then
 * run on a worker thread. Each merges fixed per-install and per-launch fields and time and locale
 * fields into the caller's map, then stores it as a ReportModel. onEvent also adds network fields
 * and tries an upload, but only once device identifiers have been set. uploadEvents reads stored
 * rows, adds the identifiers, encodes the rows and posts them. UploadCallback deletes the sent
 * rows on success and calls uploadEvents again, so the queue drains one batch at a time.
 */
package com.lanlatec.report.core

import android.app.Application
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.JsonUtils
import com.lanlatec.report.config.EncodeConfig
import com.lanlatec.report.config.ReportConfig
import com.lanlatec.report.config.encode.AvroEncoder
import com.lanlatec.report.config.encode.Encoder
import com.lanlatec.report.config.encode.JsonEncoder
import com.lanlatec.report.const_.UrlConstants
import com.lanlatec.report.db.DatabaseManager
import com.lanlatec.report.db.model.ReportModel
import com.lanlatec.report.logger.ReportLogger
import com.lanlatec.report.network.GsonHolder
import com.lanlatec.report.network.HttpReportClient
import com.lanlatec.report.network.ReportCallback
import com.lanlatec.report.network.entity.ReportEntity
import com.lanlatec.report.util.Executors

internal class AnalysisInstance {

    companion object {
        private const val TAG = "AnalysisInstance"

        fun getInstance(): AnalysisInstance = SingletonHolder.INSTANCE
    }

    /**
     * The holder object is initialised on the first getInstance call, giving one shared instance
     * per process.
     */
    private object SingletonHolder {
        val INSTANCE = AnalysisInstance()
    }

    /**
     * Null until init runs; stableInfo dereferences it, so init must come before the first event.
     */
    private var reportConfig: ReportConfig? = null
    /**
     * While null, onEvent skips network fields and never uploads; it is set only through
     * setDeviceData.
     */
    private var deviceData: DeviceData? = null

    private var encoder: Encoder

    init {
        // JSON stays in use until init applies the configured encode type.
        encoder = JsonEncoder()
    }

    /**
     * Kept in shared preferences so it stays the same across launches; a new UUID is made and
     * saved only when the stored value is empty.
     */
    private val distinctId: String by lazy {
        var distinctId = SPUtils.getInstance("lanlatec_report").getString("distinct_id")
        if (distinctId.isEmpty()) {
            distinctId = java.util.UUID.randomUUID().toString()
            SPUtils.getInstance("lanlatec_report").put("distinct_id", distinctId)
        }
        distinctId
    }

    /**
     * Held only in memory, so each process gets a new value.
     */
    private val launchId: String by lazy {
        java.util.UUID.randomUUID().toString()
    }

    /**
     * Read, incremented and written back on first access only, so a stored 4 becomes 5 once per
     * process that sends an event.
     */
    private val launchCount: Int by lazy {
        val launchCount = SPUtils.getInstance("lanlatec_report").getInt("launch_count", 0) + 1
        SPUtils.getInstance("lanlatec_report").put("launch_count", launchCount)
        launchCount
    }

    /**
     * Built on the first event and reused afterwards; it reads appKey with !!, so init must have
     * set a config with a non-null appKey or this throws.
     */
    private val stableInfo: HashMap<String, Any> by lazy {
        val values = HashMap<String, Any>()
        values["distinct_id"] = distinctId
        values["os_type"] = "android"
        values["os_version"] = DeviceUtils.getSDKVersionName()
        values["device_brand"] = DeviceUtils.getManufacturer()
        values["device_model"] = DeviceUtils.getModel()
        values["is_root"] = if (DeviceUtils.isDeviceRooted()) 1 else 0
        values["resolution_physical"] = "${ScreenUtils.getScreenWidth()}*${ScreenUtils.getScreenHeight()}"
        // Pixel sizes converted to dp, e.g. 1080*2340 at density 3 gives 360*780.
        values["resolution_logical"] =
            "${ConvertUtils.px2dp(ScreenUtils.getScreenWidth().toFloat())}*${ConvertUtils.px2dp(ScreenUtils.getScreenHeight().toFloat())}"
        values["launch_id"] = launchId
        values["launch_count"] = launchCount
        values["package_name"] = AppUtils.getAppPackageName()
        values["app_key"] = reportConfig!!.appKey!!
        values["app_version"] = AppUtils.getAppVersionName()
        values["build_number"] = AppUtils.getAppVersionCode()
        values
    }

    fun setDeviceData(deviceData: DeviceData) {
        this.deviceData = deviceData
    }

    /**
     * Rebuilt for every event, since time, language and timezone can change while the app runs.
     */
    private fun buildBaseValues(): HashMap<String, Any> {
        val values = HashMap<String, Any>()
        values["create_time"] = System.currentTimeMillis()
        values["language"] = LanguageUtils.getSystemLanguage().toLanguageTag()
        values["timezone"] = java.util.TimeZone.getDefault().getDisplayName(false, java.util.TimeZone.SHORT)
        return values
    }

    private fun buildDeviceValues(): HashMap<String, Any> {
        val values = HashMap<String, Any>()
        val macAddress = DeviceUtils.getMacAddress()
        values["mac_addr"] = macAddress
        val carrier = PhoneUtils.getSimOperatorByMnc()
        // The carrier key is added only when the operator name contains this substring; otherwise
        // it is left out.
        if (carrier.contains("中国")) values["carrier"] = carrier
        // Ethernet is reported as wifi; every other type, including no network, maps to unknown.
        values["network"] = when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_5G -> "5g"
            NetworkUtils.NetworkType.NETWORK_4G -> "4g"
            NetworkUtils.NetworkType.NETWORK_3G -> "3g"
            NetworkUtils.NetworkType.NETWORK_2G -> "2g"
            NetworkUtils.NetworkType.NETWORK_WIFI, NetworkUtils.NetworkType.NETWORK_ETHERNET -> "wifi"
            else -> "unknown"
        }
        values["local_ip"] = NetworkUtils.getIPAddress(true)
        return values
    }

    private fun applyEncodeConfig(reportConfig: ReportConfig) {
        // AVRO needs a schema path in the config and throws IllegalArgumentException without one.
        encoder = when (reportConfig.encodeType) {
            EncodeConfig.JSON -> JsonEncoder()
            EncodeConfig.AVRO -> AvroEncoder(
                reportConfig.schemaPath
                    ?: throw IllegalArgumentException("请配置avro_schema.avsc文件到你的asset目录")
            )
        }
        // encrypt and gzip settings are read but not applied
        reportConfig.encryptType
        reportConfig.gzipType
    }

    private fun uploadEvents(limit: Int) {
        // Without a connection, rows stay stored for a later call.
        if (!NetworkUtils.isConnected()) {
            ReportLogger.error(TAG, "onEvent upload net is Not Available")
            return
        }
        val models =
            DatabaseManager.getInstance().reportDao.getReportModelList(limit)
        ReportLogger.verbose(TAG, "onEvent upload limit: $limit size: ${models.size}")
        if (models.isEmpty()) {
            return
        } else {
            // Int.MAX_VALUE sends whatever is stored; any other limit sends only a full batch,
            // e.g. limit 10 with 7 rows returns, while 10 rows go out.
            if (limit == Int.MAX_VALUE) {
                ReportLogger.verbose(TAG, "onEvent upload limit max")
            } else if (limit > models.size) {
                ReportLogger.verbose(TAG, "onEvent upload limit return")
                return
            }
        }

        val datas = ArrayList<HashMap<String, Any?>>()
        // Rows are added only when deviceData is set; each gets its non-empty identifiers merged
        // in, and the merged JSON string is parsed back into a map for the encoder.
        models.forEach { model ->
            deviceData?.let {
                val values = HashMap<String, Any>()
                if (it.deviceId?.isNotEmpty() == true) {
                    values["device_id"] = it.deviceId!!
                }
                if (it.imei?.isNotEmpty() == true) {
                    values["imei"] = it.imei!!
                }
                if (it.oaid?.isNotEmpty() == true) {
                    values["oaid"] = it.oaid!!
                }
                if (it.androidId?.isNotEmpty() == true) {
                    values["android_id"] = it.androidId!!
                }
                val mergeInfo = ReportModel.Companion.mergeInfoValues(model, values)
                val fromJson = GsonHolder.fromJsonString(mergeInfo, HashMap::class.java) as HashMap<String, Any?>
                datas.add(fromJson)
            }
        }
        val encodeData = encoder.encode(datas)
        // The callback keeps the exact rows sent, so only those are deleted on success.
        HttpReportClient.uploadReport(
            encodeData, reportConfig, UploadCallback(models, this@AnalysisInstance, limit)
        )
    }

    /**
     * Mutates the caller's map. Later putAll calls win on duplicate keys, so caller values for
     * keys such as create_time are replaced.
     */
    fun onEvent(values: HashMap<String, Any>, limit: Int) {
        Executors.executeWork {
            values.putAll(stableInfo)
            values.putAll(buildBaseValues())
            if (deviceData != null) {
                values.putAll(buildDeviceValues())
            }
            val reportModel =
                ReportModel.Companion.createFromMap(values)
            ReportLogger.debug(
                TAG,
                "onEvent called values:" + JsonUtils.formatJson(reportModel.data)
            )
            DatabaseManager.getInstance().reportDao.insert(reportModel)
            if (deviceData != null) {
                uploadEvents(limit)
            }
        }
    }

    /**
     * Like onEvent but without network fields, and it only stores the row; the row is sent by a
     * later upload.
     */
    fun onLaunchEvent(values: HashMap<String, Any>) {
        Executors.executeWork {
            values.putAll(stableInfo)
            values.putAll(buildBaseValues())
            val reportModel =
                ReportModel.Companion.createFromMap(values)
            ReportLogger.debug(
                TAG,
                "onEvent called values:" + JsonUtils.formatJson(reportModel.data)
            )
            DatabaseManager.getInstance().reportDao.insert(reportModel)
        }
    }

    /**
     * Must run before any event, as stableInfo reads the config's appKey.
     */
    fun init(
        application: Application,
        reportConfig: ReportConfig
    ) {
        ReportLogger.setEnabled(true)
        ReportLogger.debug(TAG, "init called")

        this.reportConfig = reportConfig

        // Copies the config's environment into UrlConstants before any upload happens.
        UrlConstants.environment = reportConfig.envType

        applyEncodeConfig(reportConfig)
    }

    /**
     * Carries the sent rows and the batch limit so a successful response can delete them and keep
     * draining.
     */
    private class UploadCallback(
        private val list: List<ReportModel>,
        private val instance: AnalysisInstance,
        private val limit: Int
    ) : ReportCallback<ReportEntity> {

        override fun onSuccess(entity: ReportEntity) {
            if (entity.isSuccess) {
                DatabaseManager.getInstance().reportDao.delete(*list.toTypedArray())
                // Calls back into uploadEvents until fewer than limit rows remain or the store is
                // empty.
                instance.uploadEvents(limit)
            } else {
                // On an unsuccessful response the rows stay stored and nothing is retried here.
                ReportLogger.error(TAG, "onSuccess but not success")
            }
        }

        override fun onError(code: Int, msg: String) {
            // Errors are only logged; the rows remain for the next onEvent.
            ReportLogger.error(TAG, "onError msg:$msg")
        }
    }
}

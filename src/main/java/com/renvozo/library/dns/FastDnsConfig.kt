package com.renvozo.library.dns

import android.app.Application
import com.renvozo.library.dns.report.ReportCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * fastdns 配置
 *
 * @property application 绑定的 Application
 * @property app 每个 APP 一个
 * @property logEnable 是否打开日志输出,默认为 false
 * @property testEnv 是否打开测试环境,默认为false
 * @property httpDnsHighPriority 是否打开高优先级的 HttpDns,默认为 false
 * @property ttl DNS 缓存的默认 TTL 时间，默认值为 DEFAULT_TTL
 * @property enableSortIP 是否对 IP 进行优选排序，默认为 false
 * @property enableReplaceHostToIP 是否开启将 http 请求中的 host 替换为 ip 的功能，默认为 false
 * @property threadPool 线程池，默认单线程池
 * @property dnsReport 用来上报 dns 解析失败情况
 */
data class FastDnsConfig(
    val application: Application,
    val app: String,
    val logEnable: Boolean = false,
    val testEnv: Boolean = false,
    val httpDnsHighPriority: Boolean = false,
    val ttl: Long = DEFAULT_TTL,
    val enableSortIP: Boolean = false,
    val enableReplaceHostToIP: Boolean = false,
    val threadPool: ExecutorService = Executors.newSingleThreadExecutor(),
    var dnsReport: ReportCallback?) {
  companion object {
    /**
     * version name
     */
    const val VERSION_NAME = "2.2.0"

    /**
     * 默认的 ttl 时间设置:501000
     */
    const val DEFAULT_TTL = 501000L
  }
}

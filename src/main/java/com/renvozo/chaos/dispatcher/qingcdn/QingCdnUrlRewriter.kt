/*
 * When the acceleration SDK is missing or reports itself disabled, the dispatch URL prefixes that
 * point at the accelerated host are rewritten to a direct host; the SDK's URL transform is also
 * wrapped so it falls back to the input. isQingCdnEnabled probes for the SDK class by reflection
 * only once, caches the answer in sdkStatus, and on later calls asks the SDK directly when it is
 * present. rewriteDispatchUrls edits the DispatchBean's url entries in place in two passes: the
 * first picks the first non-accelerated prefix as the direct domain, and the second replaces the
 * host of every accelerated prefix.
 */
package com.renvozo.chaos.dispatcher.qingcdn

import com.baishan.qingcdnsdk.BSYQingCDNSDK
import com.danikula.videocache.ContextHolder
import com.renvozo.chaos.dispatcher.bean.DispatchBean
import com.renvozo.chaos.utils.LogUtils2
import java.net.URI

/**
 * 加速能力关闭的时候，会把下发的加速域名prefix重写为用户直连的域名prefix
 */
object QingCdnUrlRewriter {

    const val DISABLE_CODE = 605

    // 需要进行替换的青云主机
    const val ACCELERATED_HOST = "fast.media-cdn.example"

    // 为-1 的时候从来没初始化过。
    private var sdkStatus = -1

    @JvmStatic
    fun rewriteDispatchUrls(url: String?, dispatchBean: DispatchBean) {
        // Nothing is rewritten when url is null or acceleration is enabled, so the bean is left
        // exactly as dispatched.
        if (url != null && !isQingCdnEnabled()) {
            var userDomain: String? = null
            // 先取出用户直连地址
            val urls = dispatchBean.urls
            if (urls != null && urls.isNotEmpty()) {
                for (urlBean in urls) {
                    val prefix = urlBean.url_prefix ?: continue
                    if (prefix.indexOf(ACCELERATED_HOST) == -1) {
                        userDomain = prefix.replace("http://", "")
                            .replace("https://", "")
                            .replace("/", "")
                        break
                    }
                }
            }
            // 替换青云为用户直连
            val newUrls = dispatchBean.urls
            if (newUrls != null && newUrls.isNotEmpty()) {
                for (urlBean in newUrls) {
                    val oldPrefix = urlBean.url_prefix ?: continue
                    val index = oldPrefix.indexOf(ACCELERATED_HOST)
                    // 青云有关的全部替换
                    if (index > -1) {
                        //如果用户直连地址为空则使用请求url的域名
                        val host: String? = if (userDomain == null) {
                            // With no direct prefix in the list, the request URL's own host is
                            // used instead.
                            URI(url).host + "/"
                        } else {
                            userDomain + "/"
                        }
                        urlBean.url_prefix = oldPrefix.substring(0, index) + host
                        LogUtils2.log("disable qingcdn.oldPrefix:$oldPrefix, new:${urlBean.url_prefix}")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isAcceleratedHost(host: String): Boolean {
        // This needs an exact match, unlike rewriteDispatchUrls, which matches the host anywhere
        // in the prefix.
        return ACCELERATED_HOST == host
    }

    @JvmStatic
    fun isQingCdnEnabled(): Boolean {
        // 用sdkStatus缓存是否集成了sdk。
        // 标记sdk状态，初始化的时候-1,1为有sdk, 0为无sdk
        if (sdkStatus != -1) {
            //有sdk
            return if (sdkStatus == 1) {
                BSYQingCDNSDK.isQingCdnEnable(ContextHolder.context)
            } else {
                // 无sdk，直接返回未开启
                false
            }
        }

        // 初始化为-1的时候，做初始化操作，获取sdk是否集成
        try {
            // The probe runs before any real SDK call, so a missing class is caught here and
            // stored as 0 instead of failing later.
            Class.forName("com.baishan.qingcdnsdk.BSYQingCDNSDK")
            // 有sdk
            sdkStatus = 1
        } catch (t: Throwable) {
            t.printStackTrace()
            // 无sdk
            sdkStatus = 0
        }

        return if (sdkStatus == 1) {
            BSYQingCDNSDK.isQingCdnEnable(ContextHolder.context)
        } else {
            false
        }
    }

    @JvmStatic
    fun transformUrl(url: String, timeout: Int): String {
        return try {
            val requestUrls = BSYQingCDNSDK.getInstance().transform(
                arrayOf(url), timeout
            )
            // The original url is returned when the SDK gives back an empty array or throws.
            if (requestUrls.isEmpty()) url else requestUrls[0]
        } catch (t: Throwable) {
            LogUtils2.logError("transform url fail.", t)
            url
        }
    }

}

package com.lanlatec.ttmj.launcher

import android.content.Context
import com.lanlatec.ttmj.activity.WebViewActivity

/**
 * WebView 导航器
 * 
 * 用于统一管理 WebView 页面跳转。
 * 
 * 使用方式：
 * ```
 * WebNavigator.openWebPage(context, url)
 * ```
 */
object WebNavigator {

    /**
     * 打开 WebView 页面
     * 
     * @param context 上下文
     * @param url 网页地址
     */
    fun openWebPage(context: Context, url: String) {
        WebViewActivity.launch(context, url)
    }
}

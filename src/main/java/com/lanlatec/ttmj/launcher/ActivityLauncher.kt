package com.lanlatec.ttmj.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.util.activityresult.ActivityResultHelper

/**
 * Activity 启动器
 * 
 * 统一管理页面导航，自动传递来源信息。
 * 
 * 使用示例：
 * ```
 * // 简单跳转
 * ActivityLauncher.startActivity(context, Intent(context, HomeActivity::class.java))
 * 
 * // 带来源标识的跳转
 * ActivityLauncher.startActivity(context, intent, source = 1)
 * 
 * // 带结果回调的跳转
 * ActivityLauncher.startActivity(context, intent, source = 1) { resultCode, data ->
 *     if (resultCode == Activity.RESULT_OK) {
 *         // 处理返回结果
 *     }
 * }
 * ```
 */
object ActivityLauncher {

    /** 来源页面 ID 的 Key */
    @JvmField
    val SOURCE_PAGE_ID_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /** 返回结果 Intent 中字符串 extra 的 Key */
    @JvmField
    val MESSAGE_EXTER_KEY = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * 启动 Activity
     * 
     * @param context 上下文（BaseActivity 时可接收返回结果）
     * @param intent 目标 Intent
     * @param source 来源标识
     * @param callback Activity 返回结果回调（可选）
     *                 回调参数：resultCode（Int）、data（Intent?）
     */
    fun startActivity(
        context: Context,
        intent: Intent,
        source: Int = 1,
        callback: ((Int, Intent?) -> Unit)? = null
    ) {
        if (context is BaseActivity) {
            // 使用 ActivityResultHelper 启动以接收返回结果
            val helper = ActivityResultHelper.from(context)
            
            // 注入来源信息到 Intent
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), source)
            // 注入来源页面 ID
            intent.putExtra(SOURCE_PAGE_ID_KEY, context.getPageId())
            
            helper.startActivityForResult(intent, object : ActivityResultHelper.ResultCallback { override fun onResult(resultCode: Int, data: Intent?) {
                handleResult(callback, context, resultCode, data)
            } })
        } else {
            // 非 BaseActivity，直接启动（无法获取返回结果）
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), source)
            context.startActivity(intent)
        }
    }

    /**
     * 处理 Activity 返回结果
     */
    private fun handleResult(
        callback: ((Int, Intent?) -> Unit)?,
        context: Context,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == Activity.RESULT_OK) {
            callback?.invoke(resultCode, data)
        } else {
            callback?.invoke(resultCode, null)
        }
        
        data?.getStringExtra(MESSAGE_EXTER_KEY)?.let { action ->
            (context as BaseActivity).reportPageView(action, 3)
        }
    }
}

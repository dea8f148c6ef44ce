/*
 * Turns a mode number and a URL string into navigation. route drops mode 0 and empty URLs. For
 * modes 1 and 2 it parses the URL and hands it to handleUri. For mode 3 it starts a system intent
 * carrying the URL as its data, using the application context. handleUri compares the URI path
 * with fixed decoded path strings and starts the matching screen, reading a query parameter for
 * some paths. A path that matches none shows a confirm dialog, and confirming it opens the update
 * screen. Mode values other than 0 to 3 do nothing.
 */
package com.lanlatec.ttmj.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.FeedbackActivity
import com.lanlatec.ttmj.activity.HomeActivity
import com.lanlatec.ttmj.activity.MineActivity
import com.lanlatec.ttmj.activity.RechargePayActivity
import com.lanlatec.ttmj.activity.UpdateDialogActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.livedata.ValueHolder
import com.lanlatec.app.util.Logger
import org.greenrobot.eventbus.EventBus

/**
 * URL 路由解析器
 * 
 * 根据跳转模式（mode）和目标地址（url）分发到对应的 Activity
 * 
 * 跳转模式说明：
 * - 0: 不做跳转
 * - 1/2: 内部路由
 * - 3: 通过系统 Intent 在新任务中打开
 */
object UrlRouter {

    /**
     * Serves both as the log tag and as the fragment tag under which the confirm dialog is shown.
     */
    private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    // 跳转模式常量
    private const val MODE_NONE = 0
    /**
     * Modes 1 and 2 share one branch and are handled the same way.
     */
    private const val MODE_ROUTE = 1
    private const val MODE_ROUTE_ALT = 2
    private const val MODE_EXTERNAL = 3

    /**
     * 根据跳转模式执行路由
     * 
     * @param activity 当前 Activity
     * @param mode 跳转模式（0=不跳, 1/2=内部路由, 3=系统 Intent 打开）
     * @param url 目标地址
     */
    fun route(activity: FragmentActivity, mode: Int, url: String) {
        Logger.debug(
            TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + mode +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url
        )
        if (mode == MODE_NONE) {
            return
        }
        // The empty check applies to every mode, so route(activity, 3, "") starts nothing.
        if (url.isEmpty()) {
            return
        }

        when (mode) {
            MODE_ROUTE, MODE_ROUTE_ALT -> {
                handleUri(activity, Uri.parse(url))
            }
            MODE_EXTERNAL -> {
                try {
                    // The application context is used instead of the given activity. Starting an
                    // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
                    // set below.
                    val context = BaseApplication.getApplication()
                    val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf())).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        data = Uri.parse(url)
                    }
                    ContextCompat.startActivity(context, intent, null)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 根据 URI 路径分发到对应的 Activity，未匹配的路径弹出升级确认
     */
    fun handleUri(context: Context, uri: Uri?) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + uri)
        if (uri == null) return
        try {
            // A URI without a path is compared as an empty string rather than null.
            val apiPath = uri.path ?: ""
            when (apiPath) {
                // Each branch needs the whole path to be equal, so a path with extra segments or a
                // trailing slash falls through to the else branch.
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> MineActivity.start(context)
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                    val productId = UriUtils2.getQueryParam(uri, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    // The query parameter is passed on as the forced argument without being
                    // checked.
                    UpdateDialogActivity.start(context, forced = productId)
                }
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> FeedbackActivity.start(context)
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                    val webUrl = UriUtils2.getQueryParam(uri, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    WebNavigator.openWebPage(context, webUrl)
                }
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> RechargePayActivity.start(
                    context,
                    "",
                    "",
                    false
                )
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                    val videoId = UriUtils2.getQueryParam(uri, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    // When the current screen is already HomeActivity, the video id is posted on
                    // the default EventBus wrapped in ValueHolder, so no second HomeActivity is
                    // started. Any other context starts HomeActivity with the id as label.
                    if (context is HomeActivity) {
                        EventBus.getDefault().post(ValueHolder(videoId))
                    } else {
                        HomeActivity.start(
                            context = context,
                            label = videoId
                        )
                    }
                }
                // 未知路径展示升级提示
                else -> {
                    // The dialog needs a supportFragmentManager, so a context that is not a
                    // FragmentActivity, such as the application, gets no prompt.
                    if (context is FragmentActivity) showUpdateConfirm(context)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 展示确认弹窗，确认后打开升级页
     */
    private fun showUpdateConfirm(activity: FragmentActivity) {
        val dialog = CommonConfirmDialog.newInstance(
            title = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            confirm = StringDecoder.decode(byteArrayOf(), byteArrayOf()),
        )
        dialog.show(activity.supportFragmentManager, TAG)
        dialog.setConfirmListener {
            openUpdateDialog(activity)
        }
    }

    /**
     * Starts UpdateDialogActivity with its default arguments, unlike the path branch above, which
     * passes the forced value read from the query.
     */
    private fun openUpdateDialog(activity: FragmentActivity) {
        UpdateDialogActivity.start(activity)
    }

}

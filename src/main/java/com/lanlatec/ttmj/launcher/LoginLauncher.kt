/*
 * Chooses between the one-tap login page and the code login page. requestLogin drops rapid repeats
 * with a one-second window and a compare-and-set flag. If GYManager reports a valid pre-login
 * result, it opens OneLoginActivity at once. Otherwise it calls show() on a BaseActivity host and
 * starts a pre-login. PreLoginCallback then dismisses that state, clears the flag, and opens
 * OneLoginActivity on success or LoginActivity on failure. The flag must be cleared on every path
 * after it is set, or every later request is refused.
 */
package com.lanlatec.ttmj.launcher

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.LoginActivity
import com.lanlatec.ttmj.activity.OneLoginActivity
import com.lanlatec.ttmj.base.BaseActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 登录页面导航工具类
 *
 * 封装一键登录（OneLoginActivity）和验证码登录（LoginActivity）的选择逻辑。
 *
 * - [openLoginPage] 直接打开 LoginActivity（验证码登录）
 * - [openOneLoginPage] 直接打开 OneLoginActivity（一键登录）
 * - [requestLogin] 智能入口：预登录结果有效则直接打开一键登录页，否则先走预登录流程
 */
object LoginLauncher {

    private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /** 防重入标志位：同一时间只允许一个预登录流程执行 */
    private val inProgress = AtomicBoolean(false)
    /** 上次发起登录请求的时间戳，用于快速连点去抖 */
    private var lastAttemptTime = 0L

    /**
     * 智能入口：预登录结果有效则直接打开一键登录页；否则显示 Loading 并预登录，
     * 成功后打开一键登录页，失败则转验证码登录页。
     *
     * @param activity 调用者
     * @param canGoBack 登录页是否可以返回上一页（默认 false）
     * @param from 前一页面的标识
     * @param onResult 登录结果回调
     */
    fun requestLogin(
        activity: FragmentActivity,
        canGoBack: Boolean = false,
        from: String? = null,
        onResult: ((Boolean) -> Unit)? = null,
    ) {
        // 时间窗口去抖：1秒内不重复触发
        val now = System.currentTimeMillis()
        // Example: a recorded attempt at 9500 and a call at 10000 give 500 < 1000, so the call
        // returns. lastAttemptTime changes only after both checks pass, so a call refused by the
        // flag does not restart the window.
        if (now - lastAttemptTime < 1000L) {
            Log.d(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        // 防重入：已有预登录进行中则拒绝
        if (!inProgress.compareAndSet(false, true)) {
            Log.d(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        lastAttemptTime = now

        // Nothing asynchronous follows on this path, so the flag is cleared here before
        // navigating.
        if (GYManager.getInstance().isPreLoginResultValid) {
            inProgress.set(false)
            openOneLoginPage(activity, canGoBack, from, onResult)
            return
        }

        (activity as? BaseActivity)?.show()

        // The flag stays set until one of the callback's methods runs. The callback carries the
        // caller's activity, canGoBack, from and onResult, so the chosen page opens with the same
        // arguments.
        GYManager.getInstance().ePreLogin(5 * 1000, PreLoginCallback(activity, canGoBack, from, onResult))
    }

    // ── 内部 ──

    /** 启动一键登录页（OneLoginActivity） */
    private fun openOneLoginPage(
        activity: FragmentActivity,
        canGoBack: Boolean,
        from: String?,
        onResult: ((Boolean) -> Unit)?,
    ) {
        OneLoginActivity.launch(activity, canGoBack, from, onResult)
    }

    /** 启动验证码登录页（LoginActivity） */
    private fun openLoginPage(
        activity: FragmentActivity,
        canGoBack: Boolean,
        from: String?,
        onResult: ((Boolean) -> Unit)?,
    ) {
        LoginActivity.goLoginActivity(activity, canGoBack, from, onResult)
    }

    /**
     * Both outcomes dismiss the state shown by requestLogin and reset inProgress before
     * navigating. A new request can therefore start as soon as either method runs.
     */
    class PreLoginCallback(
        private val activity: FragmentActivity,
        private val canGoBack: Boolean,
        private val from: String?,
        private val onResult: ((Boolean) -> Unit)?,
    ) : GyCallBack {
        override fun onFailed(response: GYResponse) {
            (activity as? BaseActivity)?.dismiss()

            // The log line joins the response's msg, code, gyuid and operator, with decoded
            // separators between them.
            Logger.error(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.msg + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.gyuid + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.operator)

            inProgress.set(false)
            openLoginPage(activity, canGoBack, from, onResult)
        }

        override fun onSuccess(response: GYResponse) {
            (activity as? BaseActivity)?.dismiss()

            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.msg + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.code + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.gyuid + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + response.operator)

            // This is the same private field that onFailed resets. The nested class reaches it
            // through the enclosing object.
            LoginLauncher.inProgress.set(false)
            openOneLoginPage(activity, canGoBack, from, onResult)
        }
    }
}

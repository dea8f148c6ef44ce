/*
 * Starts the payment UI. In debug builds, goPaymentActivity first waits for
 * UserDataManager.checkPhoneBound and goes on only when it reports true; other builds route at
 * once. routePayment maps payType to RechargePayActivity, RenewActivity or the bottom pay-method
 * dialog. For PAY_TYPE_DEFAULT or any unknown value, it picks renew or recharge from the current
 * user's VIP state. The optional method callback runs right after routing and is skipped when the
 * phone check fails.
 */
package com.lanlatec.ttmj.launcher

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.lanlatec.app.util.BuildFlavorChecker
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.RechargePayActivity
import com.lanlatec.ttmj.activity.RenewActivity
import com.lanlatec.ttmj.dialog.BottomPayMethodDialog
import com.lanlatec.ttmj.livedata.UserDataManager
import java.lang.ref.WeakReference
import viewmodel.UserViewModel

/**
 * 支付页面导航工具类
 *
 * 根据会员状态与有效期自动判断续费 vs 充值；
 * 支持 PAY_TYPE_DIALOG 弹出底部支付方式选择弹窗；
 * 统一由 [goPaymentActivity] 发起。
 */
object PaymentLauncher {

    /**
     * These are the accepted payType values. RECHARGE and RECHARGE_ALT both open
     * RechargePayActivity, which also receives the raw payType.
     */
    const val PAY_TYPE_DEFAULT = 0
    const val PAY_TYPE_RECHARGE = 1
    const val PAY_TYPE_RECHARGE_ALT = 2
    const val PAY_TYPE_RENEW = 3
    /** 弹出底部支付方式选择弹窗 */
    const val PAY_TYPE_DIALOG = 4

    // ── 路由 ──

    private fun routePayment(
        payType: Int,
        activity: FragmentActivity,
        pageFrom: String,
        clickFrom: String,
        goHome: Boolean,
        uploadParam: HashMap<String, Any>,
    ) {
        when (payType) {
            PAY_TYPE_RECHARGE,
            PAY_TYPE_RECHARGE_ALT -> {
                RechargePayActivity.start(
                    activity, pageFrom, clickFrom, goHome, payType, uploadParam,
                )
            }
            PAY_TYPE_RENEW -> {
                RenewActivity.start(activity, pageFrom, clickFrom, goHome, uploadParam)
            }
            PAY_TYPE_DIALOG -> {
                WeakReference(
                    BottomPayMethodDialog.create(pageFrom, clickFrom, uploadParam)
                ).get()?.show(activity.supportFragmentManager, DIALOG_TAG)
            }
            else -> {
                // 其他类型（含 PAY_TYPE_DEFAULT）— 根据会员状态与有效期判断
                val userViewModel = ViewModelProvider(activity).get(UserViewModel::class.java)
                // Renew is chosen only when a user exists, isVip is true and vipDeadline is above
                // zero. Example: isVip true with vipDeadline 0 goes to recharge, as does a null
                // user. Recharge then receives payType exactly as passed, for example 0 for
                // PAY_TYPE_DEFAULT.
                val currentUser = userViewModel.getCurrentUser()
                if (currentUser != null && currentUser.isVip && currentUser.vipDeadline > 0) {
                    RenewActivity.start(activity, pageFrom, clickFrom, goHome, uploadParam)
                } else {
                    RechargePayActivity.start(
                        activity, pageFrom, clickFrom, goHome, payType, uploadParam,
                    )
                }
            }
        }
    }

    // ── 入口 ──

    /**
     * 启动支付流程（统一入口）
     *
     * @param activity 宿主 Activity
     * @param pageFrom 页面来源（埋点）
     * @param clickFrom 点击来源（埋点）
     * @param goHome 完成后是否回首页
     * @param payType PAY_TYPE_RECHARGE / RENEW / DIALOG / ...
     * @param uploadParam 扩展参数
     * @param method 跳转后的回调
     */
    fun goPaymentActivity(
        activity: FragmentActivity,
        pageFrom: String,
        clickFrom: String,
        goHome: Boolean = false,
        payType: Int = PAY_TYPE_DEFAULT,
        uploadParam: HashMap<String, Any> = HashMap(),
        method: (() -> Unit)? = null,
    ) {
        if (BuildFlavorChecker.isDebugBuild()) {
            // The check finishes through a callback. A false result drops the request entirely, so
            // neither routing nor method runs.
            UserDataManager.checkPhoneBound(activity) { result ->
                if (result) {
                    routePayment(payType, activity, pageFrom, clickFrom, goHome, uploadParam)
                    method?.invoke()
                }
            }
        } else {
            routePayment(payType, activity, pageFrom, clickFrom, goHome, uploadParam)
            method?.invoke()
        }
    }

    /**
     * This tag is set when the object is initialized, so it is ready before any routePayment call,
     * even though it is declared last.
     */
    private val DIALOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
}

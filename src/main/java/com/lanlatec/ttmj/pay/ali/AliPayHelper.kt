/*
 * Runs an Alipay payment for one order and reports outcomes as PayEvent posts on the default
 * EventBus rather than as return values. start() first checks that the SDK class can be loaded and
 * that the Activity is still alive. realPay then posts STATUS_LOADING and hands the blocking SDK
 * call to a background worker through Executors.executeWork. performPay calls PayTask.payV2, wraps
 * the returned map in PayResult and maps its resultStatus onto a PayEvent code. The Activity is
 * held only weakly, so it is checked again on the worker before the SDK runs.
 */
package com.lanlatec.ttmj.pay.ali

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.pay.PayAction
import com.lanlatec.pay.PayEvent
import com.lanlatec.app.util.Executors
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * 支付宝支付辅助类
 */
class AliPayHelper(activity: Activity, val order: AliPayOrder) : PayAction {

    companion object {
        private val TAG = AliPayHelper::class.java.simpleName
    }

    /**
     * Weak so that a helper waiting on a long payment does not keep a finished Activity from being
     * collected; get() can turn null between start() and the worker call.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Resolved on first use; every event from this helper goes to the process-wide default bus, so
     * subscribers must register there to see results.
     */
    private val mEventBus by lazy { EventBus.getDefault() }

    /**
     * Parses the map returned by PayTask.payV2 into three fields; a null map leaves all three at
     * their "" defaults.
     */
    class PayResult(datum: Map<String, String>?) {

        /**
         * 支付结果
         */
        var resultStatus: String? = ""
        /**
         * 其他信息（可能为空）
         */
        var result: String? = ""
        /**
         * 错误信息（可能为空）
         */
        var memo: String? = ""

        companion object {
            @JvmField
            val KEY_RESULT_STATUS: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            @JvmField
            val KEY_RESULT: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            @JvmField
            val KEY_MEMO: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            @JvmField
            val KEY_EXTRA_PRIMARY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            @JvmField
            val KEY_EXTRA_SECONDARY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }

        /**
         * 构建保存支付结果数据
         *
         * @param datum 支付结果数据
         */
        init {
            // Entries are matched one by one against decoded key names; each entry sets at most
            // one field, and keys that match none are ignored.
            datum?.forEach {
                when (it.key) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> resultStatus = it.value
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> memo = it.value
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> result = it.value
                }
            }
        }

        /**
         * Builds a readable form from decoded labels and the three fields, closed by a brace;
         * performPay appends it to every message it posts, so the raw SDK answer reaches
         * subscribers.
         */
        override fun toString(): String {
            return StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                    resultStatus + StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                    memo + StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                    result +
                    "}"
        }
    }

    /**
     * 检查支付所需的类能否加载
     *
     * @return 能加载[true]，反之[false]
     */
    private fun isPayClassPresent(): Boolean {
        // Any Exception from Class.forName, not only a missing class, makes this return false,
        // which start() reports as STATUS_NO_ALIPAY.
        return try {
            Class.forName(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 支付宝支付
     *
     * @param info 支付渠道信息
     */
    private fun performPay(info: String?) {
        // Checked again because this runs later on a worker thread; if the Activity was collected,
        // STATUS_FAILED is posted and the SDK is never called.
        if (activityRef.get() == null) {
            mEventBus.post(PayEvent(
                    PayEvent.STATUS_FAILED,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ))
            return
        }
        val payTask = PayTask(activityRef.get())
        // payV2 blocks until the payment flow ends, which is why realPay schedules this method on
        // a worker instead of running it inline.
        val payResult = PayResult(payTask.payV2(info, true))
        // One matched status gives STATUS_SUCCESS, one STATUS_CANCELLED and one STATUS_FAILED; two
        // other matched statuses, like any unmatched one, give STATUS_PROCESSING.
        when (payResult.resultStatus) {
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_PROCESSING,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_FAILED,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_PROCESSING,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_CANCELLED,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_SUCCESS,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
            else -> {
                // Reached for any unmatched status, including null when the SDK returned a null
                // map, so such results are reported as processing rather than as failure.
                mEventBus.post(PayEvent(
                        PayEvent.STATUS_PROCESSING,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + payResult
                ))
            }
        }
    }

    /**
     * 支付订单
     */
    private fun realPay(order: AliPayOrder?) {
        // A null order posts STATUS_ERROR and returns before any loading event is sent.
        if (order == null) {
            mEventBus.post(PayEvent(
                    PayEvent.STATUS_ERROR,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
            ))
            return
        }
        // The catch covers only reading payInfo and scheduling the work; an exception thrown later
        // inside performPay happens on the worker and is not caught here.
        try {
            val payInfo = order.payInfo

            // Posted before scheduling, so subscribers see loading before the outcome, which
            // arrives later from the worker thread rather than from the caller's thread.
            mEventBus.post(PayEvent(PayEvent.STATUS_LOADING))

            Executors.executeWork { performPay(payInfo) }
        } catch (e: Exception) {
            e.printStackTrace()
            mEventBus.post(PayEvent(PayEvent.STATUS_ERROR))
        }
    }

    /**
     * 开始支付
     */
    override fun start() {
        // Each check posts its own event and returns, so a missing SDK is reported ahead of a
        // released Activity, and only one of these failures is sent.
        if (!isPayClassPresent()) {
            mEventBus.post(PayEvent(PayEvent.STATUS_NO_ALIPAY, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            return
        }
        if (activityRef.get() == null) {
            /**
             * Activity已释放
             */
            mEventBus.post(PayEvent(PayEvent.STATUS_FAILED, StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            return
        }
        /**
         * 支付宝支付
         */
        realPay(order)
    }
}

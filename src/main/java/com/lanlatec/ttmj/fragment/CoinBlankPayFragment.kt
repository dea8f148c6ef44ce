/*
 * Runs a coin purchase inside a dialog. On view creation it asks the server for an order and
 * launches WeChat Pay or Alipay from the reply. It then listens on EventBus for payment results
 * and reports each stage on the LiveDataBus channel named by the tag argument. Observers tell
 * stages apart by the pageSize of the posted ConfigState: -1 for failure, 3 for confirmed success,
 * and 2 or 4 for the states posted on pay event types 11/24 and 22. A type-20 event makes the code
 * check the order by its stored serial number, retry that check once after a delay, and refresh
 * the login before success is reported.
 */
package com.lanlatec.ttmj.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.CoinOrderGetEntity
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.ttmj.network.entity.OrderBuyEntity
import com.lanlatec.pay.PayEvent
import com.lanlatec.ttmj.pay.ali.AliPayHelper
import com.lanlatec.ttmj.pay.ali.AliPayOrder
import com.lanlatec.ttmj.pay.weixin.PayOrder
import com.lanlatec.ttmj.pay.weixin.WechatPayHelper
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoinBlankPayFragment : BaseDialogFragment() {


    /**
     * Set from the order reply and read only by the type-20 handler. If the reply has no serial,
     * type-20 events are ignored.
     */
    private var serialNo: String? = null

    companion object {
        private val TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
        private val EXTRA_PLACE = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
        private val EXTRA_COUNT = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
        private val EXTRA_TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
        /**
         * Delay in milliseconds before the single retry of the order check.
         */
        private const val POLL_MS = 5000L


        /**
         * Arguments go in a Bundle so they survive when the framework recreates the fragment
         * through its no-arg constructor. They are read back lazily for the tag and in
         * onCreateView for place and count.
         */
        fun create(place: Int, count: Int, tag: String): CoinBlankPayFragment {
            val fragment = CoinBlankPayFragment()
            val args = Bundle()
            args.putInt(EXTRA_PLACE, place)
            args.putInt(EXTRA_COUNT, count)
            args.putString(EXTRA_TAG, tag)
            fragment.arguments = args
            return fragment
        }
    }

    private val payTag by lazy { arguments?.getString(EXTRA_TAG) }
    private val payBus by lazy {
        LiveDataBus.getInstance().getTypedLiveData(payTag, ConfigState::class.java)
    }

    private fun finishWithError(message: String?, type: Int) {
        // A null or empty message is replaced by decoded fallback text. The log line still shows
        // the original message.
        val msg = message?.takeIf { it.isNotEmpty() }
            ?: StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        // offset carries the failing pay event type, or -1 for failures of order creation, order
        // lookup or login refresh.
        payBus.postValue(ConfigState(pageSize = -1, text = msg, offset = type))
        Logger.error(
            TAG,
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) + type + StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) + message
        )
        logState(2)
        // Results arrive from network and payment callbacks, possibly after the state is saved.
        // dismissAllowingStateLoss does not throw in that case.
        dismissAllowingStateLoss()
    }

    private fun finishWithSuccess() {
        payBus.postValue(ConfigState(pageSize = 3))
        logState(1)
        dismissAllowingStateLoss()
    }

    private fun logState(state: Int) {
    }

    private fun createOrder(place: Int, count: Int) {
        // A default ConfigState is posted before the request, so observers get a state as soon as
        // order creation starts.
        payBus.postValue(ConfigState())
        HttpNetworkManager.instance.createOrder(
            place,
            count,
            object : ResultCallback<OrderBuyEntity> {
                override fun onSuccess(data: OrderBuyEntity) {
                    serialNo = data.data?.serialNo
                    // count picks the provider: 1 for WeChat Pay, 2 for Alipay. Any other value
                    // stores the serial and then leaves the dialog open without launching a
                    // payment or posting an error.
                    when (count) {
                        1 -> launchWechatPay(data)
                        2 -> launchAliPay(data)
                    }
                }

                override fun onError(code: Int, message: String, data: OrderBuyEntity?) {
                    finishWithError(message, -1)
                }
            })
    }

    private fun launchWechatPay(data: OrderBuyEntity) {
        val payOrder = PayOrder.fromEntity(data)
        // A null order from the reply ends the flow with type -1 instead of launching the payment.
        if (payOrder == null) {
            finishWithError(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), -1
            )
            return
        }
        WechatPayHelper(requireActivity(), payOrder).start()
    }

    private fun launchAliPay(data: OrderBuyEntity) {
        val order = AliPayOrder.fromOrderEntity(data)
        if (order == null) {
            finishWithError(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ), -1
            )
            return
        }
        AliPayHelper(requireActivity(), order).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDestroy, so onPayResultEvent
        // receives results for as long as the fragment exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // Without arguments no order is created and only the dialog shows. A missing key gives
        // getInt 0, and a count of 0 creates an order that launches nothing.
        val place = arguments?.getInt(EXTRA_PLACE) ?: return root
        val count = arguments?.getInt(EXTRA_COUNT) ?: return root
        createOrder(place, count)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResultEvent(event: PayEvent) {
        // Handled on the main thread. Types 11 and 24 post pageSize 2 and keep the dialog open for
        // a later event. Any type not listed goes to finishWithError with the event's own message
        // and type.
        when (event.type) {
            11, 24 -> {
                payBus.postValue(
                    ConfigState(
                        pageSize = 2,
                        text = StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        )
                    )
                )
            }

            20 -> {
                val serial = serialNo ?: return
                HttpNetworkManager.instance.getCoinOrder(
                    serial,
                    object : ResultCallback<CoinOrderGetEntity> {
                        override fun onSuccess(data: CoinOrderGetEntity) {
                            // Example: the first check returns payStatus 0, so a retry runs after
                            // 5000 ms. If the retry returns payStatus 1, the login refresh runs,
                            // then pageSize 3 is posted and the dialog closes.
                            if (data.data?.coinOrder?.payStatus == 1) refreshLogin() else schedulePoll(
                                serial
                            )
                        }

                        // A network error on the first check also leads to the delayed retry
                        // rather than to failure.
                        override fun onError(
                            code: Int,
                            message: String,
                            data: CoinOrderGetEntity?
                        ) = schedulePoll(serial)
                    })
            }

            22 -> {
                payBus.postValue(
                    ConfigState(
                        pageSize = 4,
                        text = StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        )
                    )
                )
                // Closes without going through finishWithError, so nothing is logged and offset
                // keeps its default.
                dismissAllowingStateLoss()
            }

            else -> finishWithError(event.message, event.type)
        }
    }

    // Checks the order once more after a delay and gives up if it is still unpaid
    private fun schedulePoll(serial: String) {
        // Posting goes through the fragment's view. If the view is null, no retry is scheduled and
        // nothing more is posted for this event.
        view?.postDelayed({
            HttpNetworkManager.instance.getCoinOrder(
                serial,
                object : ResultCallback<CoinOrderGetEntity> {
                    override fun onSuccess(data: CoinOrderGetEntity) {
                        if (data.data?.coinOrder?.payStatus == 1) refreshLogin() else finishWithError(
                            StringDecoder.decode(
                                byteArrayOf(),
                                byteArrayOf()
                            ), -1
                        )
                    }

                    override fun onError(code: Int, message: String, data: CoinOrderGetEntity?) =
                        finishWithError(
                            StringDecoder.decode(
                                byteArrayOf(),
                                byteArrayOf()
                            ), -1
                        )
                })
        }, POLL_MS)
    }

    private fun refreshLogin() {
        // Success is reported only after the login re-fetch succeeds. A failed refresh reports
        // type -1 even when the order was already paid.
        HttpNetworkManager.instance.getUserLogin(object : ResultCallback<LoginEntity> {
            override fun onSuccess(data: LoginEntity) = finishWithSuccess()
            override fun onError(code: Int, message: String, data: LoginEntity?) =
                finishWithError(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    ), -1
                )
        })
    }

    override fun onStart() {
        super.onStart()
        // A transparent background, wrap-content size and zero dim make the dialog show only its
        // layout over the screen. This runs in onStart because the dialog window exists by then.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0f
            }
        }
    }
}

/*
 * Shows a membership purchase screen with two plan rows and two payment-channel rows, creates an
 * order on the server, and hands it to the matching payment helper. View-model observers fill the
 * rows: each stores its bound MemberTemplateModel or PayConfigModel in the view's tag and sets the
 * selected state, and the pay click reads those tags back. Payment results arrive through EventBus
 * on the main thread. A success result leads to an order lookup, then at most one retry after 5
 * seconds, then a login refresh. Progress and failures are posted as ConfigState values on a
 * shared LiveDataBus channel.
 */
package com.lanlatec.ttmj.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.pay.PayEvent
import com.lanlatec.ttmj.pay.ali.AliPayHelper
import com.lanlatec.ttmj.pay.ali.AliPayOrder
import com.lanlatec.ttmj.pay.weixin.PayOrder
import com.lanlatec.ttmj.pay.weixin.WechatPayHelper
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.BaseMEReportEntity
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPayEntity
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.base.BaseFragment
import com.lanlatec.ttmj.db.model.MemberTemplateModel
import com.lanlatec.ttmj.db.model.PayConfigModel
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.ttmj.network.entity.OrderBuyEntity
import com.lanlatec.ttmj.network.entity.OrderGetEntity
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import viewmodel.MemberTemplateViewModel
import viewmodel.PayConfigViewModel
import viewmodel.UserViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view fields are assigned in onCreateView and read by click handlers and observers. The
 * selection state lives only in the views' isSelected flags and tags.
 */
class PayMethodFragment : BaseFragment() {

    /**
     * Set from the buy-order response before a payment helper starts. A type 20 payment event
     * while this is still null is ignored, because there is no order to verify.
     */
    private var orderSerialNo: String? = null

    /**
     * Its tag holds templates[0] once templates are bound. Its isSelected flag excludes
     * seasonalView's, because each row's click listener clears the other.
     */
    private var monthlyView: View? = null
    private var monthlyTitle: TextView? = null
    private var monthlyRealPrice: TextView? = null
    private var monthlyUnrealPrice: TextView? = null
    private var monthlyWeeklyPrice: TextView? = null
    private var monthlyTips: TextView? = null

    /**
     * Its tag holds templates[1]. When monthlyView is not selected, the order, analytics and
     * report paths read this tag.
     */
    private var seasonalView: View? = null
    private var seasonalTitle: TextView? = null
    private var seasonalRealPrice: TextView? = null
    private var seasonalUnrealPrice: TextView? = null
    private var seasonalWeeklyPrice: TextView? = null
    private var seasonalTips: TextView? = null

    /**
     * The pay flow reads isSelected and tag from weixinSelect, not from this row view; the row
     * only receives the click and its visibility.
     */
    private var weixinView: View? = null
    private var weixinSelect: ImageView? = null

    /**
     * Mirrors the weixin pair. aliSelect's tag holds the ali PayConfigModel once configs are
     * bound.
     */
    private var aliView: View? = null
    private var aliSelect: ImageView? = null

    private var vipDeadlineView: TextView? = null

    /**
     * Used only as the Handler host for the delayed order re-check in postOrderCheck.
     */
    private var payButton: View? = null

    /**
     * The four argument properties below are read lazily on first use. When arguments are absent,
     * they fall back to an empty string, an empty map or false.
     */
    private val pageFrom: String by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val clickFrom: String by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * The lazy map is one instance per fragment. Keys written in onPayClick stay in it and are
     * overwritten on the next click.
     */
    private val uploadParam: HashMap<String, Any> by lazy {
        arguments?.getSerializable(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as HashMap<String, Any>? ?: HashMap()
    }
    /**
     * Selects the layout, the analytics page name, the report pay_type and the price prefix.
     */
    private val isReNewStyle: Boolean by lazy {
        arguments?.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: false
    }

    /**
     * ViewModelProvider(this) scopes these view models to this fragment, not to the host activity.
     */
    private val userViewModel: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }

    private val payConfigViewModel: PayConfigViewModel by lazy { ViewModelProvider(this).get(PayConfigViewModel::class.java) }

    private val templateViewModel: MemberTemplateViewModel by lazy { ViewModelProvider(this).get(MemberTemplateViewModel::class.java) }

    /**
     * postValue lets network callbacks publish from any thread. An observer that has not yet
     * received a value sees only the latest one.
     */
    private val payLiveData by lazy {
        LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java)
    }

    private fun isReNew() = isReNewStyle

    /**
     * Copies the host activity's base report entities, then appends a pay entity carrying the
     * status. If the host is not a BaseActivity, nothing is reported. Status 1 comes from
     * onPayStarted and 2 from onPayFailed.
     */
    private fun reportPayStatus(payStatus: Int) {
        val activity = getHostActivity() as? BaseActivity
        activity?.run {
            val reportEntities = ArrayList<BaseMEReportEntity>()
            val baseEntities = this.reportEntities
            if (baseEntities != null) {
                reportEntities.addAll(baseEntities)
            }
            val reportEntity = buildPayEntity()
            reportEntity.pay_status = payStatus
            reportEntities.add(reportEntity)
            LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *reportEntities.toTypedArray())
        }
    }

    /**
     * Reads the selection at call time. If monthly is not selected, the seasonal tag is used even
     * when seasonal is unselected too. If weixin is not selected, the second channel string is
     * reported, even when no channel is selected.
     */
    private fun buildPayEntity(): MEReportPayEntity {
        val isMonthlySelected = monthlyView?.isSelected == true
        val payTemplate = (if (isMonthlySelected) monthlyView?.tag else seasonalView?.tag) as? MemberTemplateModel

        val isWeiXinSelected = weixinSelect?.isSelected == true
        val channel = if (isWeiXinSelected) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // For example, isReNew() true gives pay_type 2; otherwise it is 1.
        val pay_id_type = if (isReNew()) {
            2
        } else {
            1
        }
        return MEReportPayEntity().apply {
            pay_type = pay_id_type
            pay_template_id = payTemplate?.groupId
            pay_template_name = payTemplate?.name
            pay_template_type = payTemplate?.id
            pay_origin_price = payTemplate?.originPrice?.toFloat()
            pay_price = payTemplate?.realPrice?.toFloat()
            pay_channel = channel
        }
    }

    /**
     * offset defaults to -1 for network and order-check failures. The event path passes the event
     * type instead. A null or empty message is replaced by a fixed text before posting. The state
     * always uses pageSize -1, and the failure is logged and reported with status 2.
     */
    private fun onPayFailed(msg: String?, offset: Int = -1) {
        payLiveData.postValue(
            ConfigState(
                pageSize = -1,
                text = if (msg.isNullOrEmpty()) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else msg,
                offset = offset
            )
        )
        Logger.error(
            LOG_TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + offset +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + msg
        )
        reportPayStatus(2)
    }

    /**
     * Reached only after checkLogin succeeds, which follows a confirmed paid order.
     */
    private fun onPayStarted() {
        payLiveData.postValue(ConfigState(pageSize = 3))
        reportPayStatus(1)
    }

    /**
     * fromOrderEntity returns null when the response cannot be turned into an ali order. In that
     * case no helper starts and a failure is posted instead.
     */
    private fun onAliOrder(orderRsp: OrderBuyEntity) {
        val aliPayOrder = AliPayOrder.fromOrderEntity(orderRsp)
        if (aliPayOrder != null) {
            AliPayHelper(requireActivity(), aliPayOrder).start()
            return
        }
        onPayFailed(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     * Same pattern as onAliOrder: a null PayOrder means failure, otherwise WechatPayHelper takes
     * over and later reports through PayEvent.
     */
    private fun onWechatOrder(orderRsp: OrderBuyEntity) {
        val item = PayOrder.fromEntity(orderRsp)
        if (item != null) {
            WechatPayHelper(requireActivity(), item).start()
            return
        }
        onPayFailed(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun openProtocol(url: String) {
        WebNavigator.openWebPage(requireContext(), url)
    }

    /**
     * Analytics and the report entity are sent even when submitSelectedOrder stops early with a
     * toast. This report carries no pay_status, unlike the reports from reportPayStatus.
     */
    private fun onPayClick() {
        val isMonthlySelected = monthlyView?.isSelected == true
        val payTemplate = (if (isMonthlySelected) monthlyView?.tag else seasonalView?.tag) as? MemberTemplateModel

        val isWeiXinSelected = weixinSelect?.isSelected == true
        val channel = if (isWeiXinSelected) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())

        val analyticsUtil = MTFPAnalyticsUtil
        val pageName = if (isReNew()) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        val uploadParam = uploadParam
        uploadParam[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = pageFrom
        uploadParam[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = channel
        // If no template is bound, 0 is written as the template id.
        uploadParam[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = payTemplate?.id ?: 0
        analyticsUtil.onPageBegin(pageName, uploadParam as HashMap<String, Any?>)
        analyticsUtil.onPageBegin(clickFrom)

        // Runs between the analytics calls and the report, so the report's pay entity reflects the
        // same selection used for the order.
        submitSelectedOrder()

        val activity = getHostActivity() as? BaseActivity
        activity?.run {
            val reportEntities = ArrayList<BaseMEReportEntity>()
            val baseEntities = this.reportEntities
            if (baseEntities != null) {
                reportEntities.addAll(baseEntities)
            }
            reportEntities.add(buildPayEntity())
            LanlatecReport.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), *reportEntities.toTypedArray())
        }
    }

    /**
     * Stricter than buildPayEntity: a row counts only if it is explicitly selected. The template
     * is checked first, so when both are missing only the template toast appears.
     */
    private fun submitSelectedOrder() {
        val selectedTemplate =
            if (monthlyView?.isSelected == true) monthlyView?.tag as? MemberTemplateModel
            else if (seasonalView?.isSelected == true) seasonalView?.tag as? MemberTemplateModel
            else null
        val payConfig = if (weixinSelect?.isSelected == true) weixinSelect?.tag as? PayConfigModel
            else if (aliSelect?.isSelected == true) aliSelect?.tag as? PayConfigModel
            else null
        if (selectedTemplate == null) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        if (payConfig == null) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        this.requestOrder(selectedTemplate, payConfig)
    }

    /**
     * Posts a default ConfigState before the network call. On success, it stores the serial number
     * before starting a helper, so the later PayEvent can find the order. A config that is neither
     * weixin nor ali stops after the serial number is stored.
     */
    private fun requestOrder(payTemplate: MemberTemplateModel, payConfig: PayConfigModel) {
        payLiveData.postValue(ConfigState())
        HttpNetworkManager.instance.buyOrder(payTemplate.id, payConfig.type, object : ResultCallback<OrderBuyEntity> {
            override fun onError(errCode: Int, errMess: String, entity: OrderBuyEntity?) {
                onPayFailed(errMess)
            }

            override fun onSuccess(entity: OrderBuyEntity) {
                orderSerialNo = entity.data?.serialNo
                if (PayConfigModel.isWeixinPay(payConfig)) {
                    onWechatOrder(entity)
                } else if (PayConfigModel.isAliPay(payConfig)) {
                    onAliOrder(entity)
                }
            }
        })
    }

    /**
     * Registration spans the fragment's whole life, not its view's, so events delivered while the
     * view is destroyed are still handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * findViewById returns null for ids absent from the inflated layout. Every field is nullable
     * and used through ?., so a missing view just skips its binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentLayout = if (isReNew()) {
            R.layout.fragment_pay_method_style_vip
        } else {
            R.layout.fragment_pay_method
        }
        val rootView = inflater.inflate(fragmentLayout, container, false)

        monthlyView = rootView.findViewById(R.id.ll_monthly_subscription)
        monthlyTitle = rootView.findViewById(R.id.tv_monthly_subscription)
        monthlyRealPrice = rootView.findViewById(R.id.tv_monthly_real_price)
        // Paint.setFlags replaces the paint's whole flag set with only the strike-through flag.
        monthlyUnrealPrice = rootView.findViewById<TextView?>(R.id.tv_monthly_unreal_currency_price)?.apply {
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        monthlyWeeklyPrice = rootView.findViewById(R.id.tv_monthly_real_price_per_week)
        monthlyTips = rootView.findViewById(R.id.tv_monthly_subscription_tips)

        seasonalView = rootView.findViewById(R.id.ll_seasonal_subscription)
        seasonalTitle = rootView.findViewById(R.id.tv_seasonal_subscription)
        seasonalRealPrice = rootView.findViewById(R.id.tv_seasonal_real_price)
        seasonalUnrealPrice = rootView.findViewById<TextView?>(R.id.tv_seasonal_unreal_currency_price)?.apply {
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        }
        seasonalWeeklyPrice = rootView.findViewById(R.id.tv_seasonal_real_price_per_week)
        seasonalTips = rootView.findViewById(R.id.tv_seasonal_subscription_tips)

        weixinView = rootView.findViewById(R.id.ll_pay_weixin)
        weixinSelect = rootView.findViewById(R.id.iv_weixin_select)

        aliView = rootView.findViewById(R.id.ll_pay_ali)
        aliSelect = rootView.findViewById(R.id.iv_ali_select)

        vipDeadlineView = rootView.findViewById(R.id.tv_left_time)

        // The two plan rows act as a radio pair: a click selects its own row and clears the other.
        // The payment rows below repeat this.
        monthlyView?.apply {
            setOnClickListener {
                monthlyView?.isSelected = true
                seasonalView?.isSelected = false
            }
        }
        seasonalView?.apply {
            setOnClickListener {
                monthlyView?.isSelected = false
                seasonalView?.isSelected = true
            }
        }

        weixinView?.apply {
            setOnClickListener {
                weixinSelect?.isSelected = true
                aliSelect?.isSelected = false
            }
        }
        aliView?.apply {
            setOnClickListener {
                weixinSelect?.isSelected = false
                aliSelect?.isSelected = true
            }
        }

        rootView.findViewById<View>(R.id.bt_pay).apply {
            val view = this
            // Ignores repeated clicks within 800 ms
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val currentTime = System.currentTimeMillis()
                    // The last accepted click time is stored per view. For example, with a click
                    // at 1000, a click at 1500 (500 ms later) is ignored and does not update the
                    // stored time, while a click at 1900 (900 ms) is accepted. Checkable views
                    // skip the time check.
                    if (currentTime - getClickTime(view) > 800 || view is Checkable) {
                        setClickTime(view, currentTime)
                        onPayClick()
                    }
                }
            })
        }.run {
            // run receives the button returned by apply, so payButton holds the same view that
            // owns the throttled listener.
            payButton = this
        }

        rootView.findViewById<View>(R.id.tv_pay_protocol).setOnClickListener {
            openProtocol(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Type 20 starts order verification only when a serial number is known. Types 22, 11 and 24
     * post fixed states. Any other type becomes a failure with the type as offset: for example,
     * type 21 posts ConfigState(pageSize = -1, offset = 21).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResultEvent(event: PayEvent) {
        when (event.type) {
            20 -> {
                orderSerialNo?.apply {
                    onOrderSuccess(this)
                }
            }
            22 -> {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                payLiveData.postValue(ConfigState(pageSize = 4, text = StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            }
            11, 24 -> {
                payLiveData.postValue(ConfigState(pageSize = 2, text = StringDecoder.decode(byteArrayOf(), byteArrayOf())))
            }
            else -> {
                onPayFailed(event.message, event.type)
            }
        }
    }

    /**
     * First verification attempt. Both a network error and an unpaid status schedule one delayed
     * re-check instead of failing straight away.
     */
    private fun onOrderSuccess(orderSerialNo: String) {
        HttpNetworkManager.instance.getOrder(orderSerialNo, object : ResultCallback<OrderGetEntity> {
            override fun onError(errCode: Int, errMess: String, entity: OrderGetEntity?) {
                postOrderCheck(orderSerialNo)
            }

            override fun onSuccess(entity: OrderGetEntity) {
                val payStatus = entity.data?.memberOrder?.payStatus == 1
                if (payStatus) {
                    this@PayMethodFragment.onOrderPaid()
                    return
                }
                postOrderCheck(orderSerialNo)
            }
        })
    }

    /**
     * After 5000 ms, queryOrderStatus runs on the main thread through payButton's handler. If
     * payButton is null, nothing is scheduled.
     */
    private fun postOrderCheck(orderSerialNo: String) {
        payButton?.postDelayed({
            queryOrderStatus(orderSerialNo)
        }, 5000)
    }

    /**
     * Second and last check. An error or an unpaid status here posts a failure, with no further
     * retry.
     */
    private fun queryOrderStatus(orderSerialNo: String) {
        HttpNetworkManager.instance.getOrder(orderSerialNo, object : ResultCallback<OrderGetEntity> {
            override fun onError(errCode: Int, errMess: String, entity: OrderGetEntity?) {
                onPayFailed(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }

            override fun onSuccess(entity: OrderGetEntity) {
                val payStatus = entity.data?.memberOrder?.payStatus == 1
                if (payStatus) {
                    this@PayMethodFragment.onOrderPaid()
                    return
                }
                onPayFailed(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        })
    }

    /**
     * A paid order still goes through the login refresh before the started state is posted.
     */
    private fun onOrderPaid() {
        checkLogin()
    }

    /**
     * A login error posts a failure and reports status 2, even though the order was confirmed as
     * paid.
     */
    private fun checkLogin() {
        HttpNetworkManager.instance.getUserLogin(object : ResultCallback<LoginEntity> {
            override fun onError(errCode: Int, errMess: String, entity: LoginEntity?) {
                onPayFailed(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }

            override fun onSuccess(entity: LoginEntity) {
                onPayStarted()
            }
        })
    }

    /**
     * Observers use viewLifecycleOwner, so they stop when the view is destroyed and re-attach when
     * onCreateView runs again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs at least two templates, and any beyond two are ignored. For example, with three
        // templates, index 0 fills the monthly row and index 1 the seasonal row. With one template
        // nothing is bound, the tags stay null, and the pay click shows the missing-template
        // toast.
        fun bindMemberTemplates(templates: List<MemberTemplateModel>?) {
            if (templates == null || templates.size < 2) return
            templates[0].let { monthly ->
                monthlyTitle?.text = monthly.name
                monthlyRealPrice?.text = monthly.realPriceDisplay
                // The prefix depends on isReNew() and is prepended to originPriceDisplay.
                // Strike-through was applied to this view in onCreateView.
                monthlyUnrealPrice?.text = "${if (isReNew()) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())}${monthly.originPriceDisplay}"
                monthlyWeeklyPrice?.text = monthly.referencePrice1
                monthlyTips?.apply {
                    // An empty referencePrice3 hides the tip row instead of leaving a blank line.
                    visibility = if (monthly.referencePrice3.isEmpty()) View.GONE else View.VISIBLE
                    text = monthly.referencePrice3
                }
                // If both templates are default, both rows start selected, and every pay path then
                // takes the monthly one.
                monthlyView?.isSelected = monthly.isDefault
                monthlyView?.tag = monthly
            }

            templates[1].let { seasonal ->
                seasonalTitle?.text = seasonal.name
                seasonalRealPrice?.text = seasonal.realPriceDisplay
                seasonalUnrealPrice?.text = "${if (isReNew()) StringDecoder.decode(byteArrayOf(), byteArrayOf()) else StringDecoder.decode(byteArrayOf(), byteArrayOf())}${seasonal.originPriceDisplay}"
                seasonalWeeklyPrice?.text = seasonal.referencePrice1
                seasonalTips?.apply {
                    visibility = if (seasonal.referencePrice3.isEmpty()) View.GONE else View.VISIBLE
                    text = seasonal.referencePrice3
                }
                seasonalView?.isSelected = seasonal.isDefault
                seasonalView?.tag = seasonal
            }
        }

        templateViewModel.observeMemberTemplates().observe(viewLifecycleOwner) {
            bindMemberTemplates(it)
        }

        userViewModel.observeUser().observe(viewLifecycleOwner) {
            // A null user clears the text. Otherwise a fixed prefix is joined with the formatted
            // vipDeadline.
            vipDeadlineView?.text = if (it == null) "" else StringDecoder.decode(byteArrayOf(), byteArrayOf()) + TimeFormatter.formatDate(it.vipDeadline)
        }

        // Each config is tested against both channel types. A match makes that row visible and
        // stores the config in the select view's tag. A later config of the same type overwrites
        // an earlier one. A null or empty list leaves the rows as inflated.
        fun bindPayConfigs(payConfigs: List<PayConfigModel>?) {
            if (payConfigs == null || payConfigs.isEmpty()) return
            payConfigs.forEach {
                if (PayConfigModel.isWeixinPay(it)) {
                    weixinView?.apply {
                        ViewUtils.setVisible(this)
                    }
                    weixinSelect?.isSelected = it.isDefault
                    weixinSelect?.tag = it
                }
                if (PayConfigModel.isAliPay(it)) {
                    aliView?.apply {
                        ViewUtils.setVisible(this)
                    }
                    aliSelect?.isSelected = it.isDefault
                    aliSelect?.tag = it
                }
            }
        }

        payConfigViewModel.observePayConfigs().observe(viewLifecycleOwner) {
            bindPayConfigs(it)
        }

        val pageName = if (isReNew()) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // Sends one page event per view creation, carrying pageFrom.
        MTFPAnalyticsUtil.onEvent(pageName, StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageFrom)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * newInstance packs the four arguments that the lazy properties read back under the same keys.
     */
    companion object FACTORY {
        private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun newInstance(
            pageFrom: String,
            clickFrom: String,
            uploadParam: HashMap<String, Any> = HashMap(),
            isReNew: Boolean = false,
        ): PayMethodFragment {
            val fragment = PayMethodFragment()
            val args = Bundle()
            args.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageFrom)
            args.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clickFrom)
            // Stored with putSerializable, which HashMap supports. The lazy uploadParam casts it
            // back on first read.
            args.putSerializable(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uploadParam)
            args.putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isReNew)
            fragment.arguments = args
            return fragment
        }
    }
}

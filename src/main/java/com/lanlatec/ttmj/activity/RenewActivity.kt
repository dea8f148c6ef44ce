/*
 * Runs the renewal screen: it hosts a PayMethodFragment built from the intent extras and reacts to
 * state codes posted as ConfigState on a LiveDataBus channel. A user observer keeps vipDeadline
 * current so the confirm dialog can print the latest expiry date. Confirming that dialog
 * re-fetches login data, and only a successful fetch runs onRenewSuccess. Callers enter through
 * NAV.start, which writes the extras that the lazy fields read back.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.PayMethodFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.LoginEntity
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils

/** 续费 */
class RenewActivity : BaseActivity() {

    /**
     * Lazy extras are read on first access, once the launching intent is set; a missing string
     * becomes "" and a missing flag becomes false, so an absent extra acts like start's defaults.
     */
    private val pageFrom by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val clickFrom by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val goHome by lazy {
        intent.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)
    }

    // 透传给支付方式页面的参数
    private val uploadParam by lazy {
        // The nullable cast lets a missing extra fall back to an empty map, so PayMethodFragment
        // never receives null.
        intent.getSerializableExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as HashMap<String, Any>? ?: hashMapOf()
    }

    // 会员到期时间，缓存一份用于弹窗文案展示
    private var vipDeadline: Long = -1

    override fun getPageId(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew)

        val backView = findViewById<View>(R.id.iv_back)
        backView.setOnClickListener { onBackPressed() }
        ViewUtils.expandTouchArea(backView, 10, 5)

        FragmentSwitcher(supportFragmentManager, R.id.fl_pay).showFragment(
            PayMethodFragment.newInstance(pageFrom, clickFrom, uploadParam, true)
        )

        // 实时拿到最新的「到期时间」，用于展示会员到期日
        viewModel.observeUser().observe(this) { user ->
            vipDeadline = user?.vipDeadline ?: -1
        }

        // The observer is tied to this activity's lifecycle, so state codes arrive only while the
        // page is started and stop once it is destroyed.
        LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java).observe(this) {
            // pageSize carries the state code: 1 calls show(), 2 calls dismiss(), 3 dismisses and
            // opens the expiry dialog, and any other value, such as 0, dismisses and shows a
            // toast.
            when (it.pageSize) {
                1 -> show()
                2 -> dismiss()
                3 -> {
                    dismiss()
                    // The last text uses vipDeadline as it stands when code 3 arrives; it is still
                    // -1 if no user has been delivered yet or the user was null.
                    val dialog = CommonConfirmDialog.newInstance(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        "",
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + TimeFormatter.formatDate(vipDeadline),
                    )
                    dialog.show(supportFragmentManager, dialogTag)
                    // 确认后先刷新用户信息，刷新成功再走续费成功逻辑
                    dialog.setConfirmListener {
                        // onRenewSuccess runs only from onSuccess; onError has an empty body, so a
                        // failed request leaves this page open.
                        HttpNetworkManager.getUserLogin(object : ResultCallback<LoginEntity> {
                            override fun onSuccess(data: LoginEntity) = onRenewSuccess()
                            override fun onError(code: Int, message: String, data: LoginEntity?) {}
                        })
                    }
                }
                else -> {
                    dismiss()
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }
        }
    }

    /**
     * This pairs with onResume, so each visible stretch of the page is reported as one begin/end
     * pair.
     */
    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     * With goHome set, HomeActivity is started and MineActivity is passed to
     * AppActivityManager.finishActivity before this page finishes; otherwise only this page
     * closes.
     */
    private fun onRenewSuccess() {
        if (goHome) HomeActivity.start(this).also {
            AppActivityManager.getInstance().finishActivity(MineActivity::class.java)
        }
        finish()
    }

    companion object NAV {
        private val dialogTag = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * @param pageFrom 来源页面，传给支付方式页面
         * @param goHome   续费成功后是否直接回首页（false则直接关闭本页）
         * @param uploadParam 透传给支付方式页面的参数
         */
        fun start(
            context: Context,
            pageFrom: String,
            clickFrom: String,
            goHome: Boolean = false,
            uploadParam: HashMap<String, Any> = hashMapOf()
        ) {
            // Each key written here must match the key its lazy field reads, or that field falls
            // back to its default.
            ActivityLauncher.startActivity(context,
                Intent(context, RenewActivity::class.java).also {
                    it.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageFrom)
                    it.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clickFrom)
                    it.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), goHome)
                    it.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uploadParam)
                }
            )
        }
    }
}

/*
 * Shows a recharge screen with a video panel on top and a payment panel below. The companion's
 * start() packs launch options into Intent extras, and the lazy properties read them back on first
 * use, with defaults when an extra is missing. onCreate fills both panels and shifts the video up
 * once the payment panel has been measured. It also tracks the user's VIP deadline and reacts to
 * ConfigState events from LiveDataBus. The back key and the close icon both go through
 * closePage(), and onResume/onPause open and close an analytics page chosen by payType.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.fragment.PayMethodFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.LocalFileUtil
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils

class RechargePayActivity : BaseActivity() {
    /**
     * Read from the launch Intent on first access; a missing extra becomes an empty string rather
     * than null.
     */
    private val pageFrom by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    private val clickFrom by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * Defaults to false; closePage() uses it to decide whether HomeActivity is started before
     * finishing.
     */
    private val goHome by lazy {
        intent.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)
    }
    /**
     * Only compared with 1. Every other value, including the default 0, picks the second analytics
     * page name.
     */
    private val payType by lazy {
        intent.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
    }
    /**
     * A missing or null extra yields a new empty HashMap, so PayMethodFragment always receives a
     * non-null map.
     */
    private val uploadParam by lazy {
        intent.getSerializableExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as HashMap<String, Any>?
            ?: HashMap()
    }
    /**
     * Stays -1 until the user observer delivers a value, and goes back to -1 when the user or its
     * vipDeadline is null. The dialog in the ConfigState handler formats it.
     */
    private var vipDeadline: Long = -1
    private var dialogShown = false

    override fun getPageId(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Sends the back key through closePage() so it gets the same home navigation as the close
     * icon.
     */
    override fun onBackPressed() {
        closePage()
    }

    /**
     * finish() runs on both paths. With goHome set, a null merge result is posted first, then
     * HomeActivity is started.
     */
    private fun closePage() {
        if (goHome) {
            mergeViewModel.observeMergeResult().postValue(null)
            HomeActivity.start(this)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        // A non-empty resolved path is used directly. An empty one falls back to the URL of the
        // local template model passed to LocalFileUtil's callback.
        UserDataManager.resolveVideoPath().let {
            if (it.isNotEmpty()) {
                showVideoFragment(it)
            } else {
                LocalFileUtil.getLocalVideoTemplateModel {
                    showVideoFragment(it.url)
                }
            }
        }
        AppActivityManager.getInstance().finishActivity(TrialActivity::class.java)
        FragmentSwitcher(supportFragmentManager, R.id.fl_pay).run {
            showFragment(
                PayMethodFragment.newInstance(
                    pageFrom, clickFrom, uploadParam
                )
            )
        }
        findViewById<View>(R.id.iv_close).apply {
            setOnClickListener {
                closePage()
            }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        findViewById<View>(R.id.fl_pay).apply {
            // post() defers this until after layout, so measuredHeight holds the real height. For
            // example, a 500 px payment panel gives the video a 300 px bottom margin.
            post {
                // Lift the video area by 60% of the payment panel's height
                this@RechargePayActivity.findViewById<View>(R.id.fl_video_view).let { videoView ->
                    videoView.layoutParams = (videoView.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                        it.bottomMargin = (measuredHeight * 0.6).toInt()
                    }
                }
            }
        }
        // Keeps vipDeadline current for the confirm dialog built when pageSize is 3.
        viewModel.observeUser().observe(this) { userModel ->
            vipDeadline = userModel?.vipDeadline ?: -1
        }
        LiveDataBus.getInstance()
            .getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java)
            .observe(this) {
                // pageSize acts as a state code here: 1 calls show(), 2 calls dismiss(), 3
                // dismisses and opens a confirm dialog, and any other value dismisses and toasts
                // the event's text.
                when (it.pageSize) {
                    1 -> show()
                    2 -> dismiss()
                    3 -> {
                        dismiss()
                        dialogShown = true
                        // The last argument appends the formatted vipDeadline, so a dialog shown
                        // before any user arrives formats -1.
                        CommonConfirmDialog.newInstance(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            "",
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                TimeFormatter.formatDate(vipDeadline)
                        ).run {
                            show(supportFragmentManager, dialogTag)
                            setConfirmListener {
                                // The page closes only when checkVip's callback passes true.
                                // Otherwise the dialog's confirm leaves the screen open.
                                UserDataManager.checkVip(this@RechargePayActivity) {
                                    if (it) closePage()
                                }
                            }
                        }
                    }

                    else -> {
                        dismiss()
                        ToastUtil.showToast(it.text)
                        dialogShown = false
                    }
                }
            }
    }

    private fun showVideoFragment(videoUrl: String) {
        FragmentSwitcher(supportFragmentManager, R.id.fl_video_view).run {
            showFragment(
                FaceVideoFragment.createInstance(
                    videoUrl
                )
            )
        }
    }


    override fun onResume() {
        super.onResume()
        // onPause uses the same condition, so the begin and end calls always name the same page.
        MTFPAnalyticsUtil.onPageBegin(
            if (payType == 1) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(
            if (payType == 1) StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    companion object Launcher {
        @JvmField
        val PAGE_NAME: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val dialogTag: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Each putExtra below must use the key its matching lazy property reads. Omitted arguments
         * give goHome false, payType 0 and an empty uploadParam.
         */
        fun start(
            context: Context,
            pageFrom: String,
            clickFrom: String,
            goHome: Boolean = false,
            payType: Int = 0,
            uploadParam: HashMap<String, Any> = HashMap()
        ) {
            ActivityLauncher.startActivity(
                context, Intent(context, RechargePayActivity::class.java).apply {
                    putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), pageFrom)
                    putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), clickFrom)
                    putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), goHome)
                    putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), payType)
                    putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), uploadParam)
                })
        }
    }
}

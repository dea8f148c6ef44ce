/*
 * Decides where the app goes at launch: it shows a privacy agreement dialog on first run, an
 * optional pre-Android-10 consent step, then either continues to HomeActivity or shows a trial
 * video page. onCreate and a sticky PreloadFinish event both call init, and the initialized flag
 * makes only the first call do anything. After agreement or consent, control runs through
 * checkPrivacyAndRun, then initSdk and routeByConsent, which picks proceedToHome or
 * showTrialLayout. In trial mode a FaceVideoFragment plays a template video, and the close button,
 * back key, mute toggle and take-photo button act on that page. Flags and the mute state are kept
 * in MmkvStore.
 */
package com.lanlatec.ttmj.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import com.blankj.utilcode.util.DeviceUtils
import com.hjq.permissions.e_2
import com.hjq.permissions.l_2
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.BuildFlavorChecker
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LocalFileUtil
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.report.ReportSdk
import com.lanlatec.report.core.DeviceData
import com.lanlatec.ttmj.MainApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.analytics.miit.MiitManager
import com.lanlatec.ttmj.analytics.lanlatec.LanlatecReport
import com.lanlatec.ttmj.analytics.lanlatec.entity.MEReportPageEntity
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.PrivacyProtocolDialog
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.init.StartupLogTask
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.launcher.WebNavigator
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.entity.PreloadEntity
import com.lanlatec.ttmj.view.FaceVideoView
import me.ele.uetool.UETool
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import startup.InitChain
import java.lang.ref.WeakReference

/**
 * 试用页Activity
 */
class TrialActivity : BaseActivity(), PrivacyProtocolDialog.ProtocolActionListener {

    /**
     * Read once from the launch intent and false when the extra is absent; when true,
     * proceedToHome finishes without starting HomeActivity.
     */
    private val isHotStartup by lazy { intent.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false) }

    companion object {
        val DIALOG_TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Read once when the activity is constructed; onMuteClick flips it and writes it back to
     * storage.
     */
    private var muted = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    private lateinit var videoTemplate: VideoTemplateModel

    private var videoFragment: FaceVideoFragment? = null
    private lateinit var muteButton: ImageView

    /**
     * Set only by showTrialLayout; onBackPressed acts only when it is true.
     */
    private var trialMode = false
    /**
     * Set on the first init call so the later call from onCreate or onPreloadFinish returns at
     * once.
     */
    private var initialized = false

    /**
     * 安卓10以下按条件弹窗或请求权限，完成后执行 block
     * @param block 运行的逻辑
     */
    private fun checkPrivacyAndRun(block: () -> Unit) {
        // On Android 10 (API 29) and above the block runs at once with no dialog or request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                // The default is the current time, so with no stored time the difference is about
                // 0, which is not over 86,400,000 ms (24 hours), and the block runs directly. With
                // a stored time 25 hours old the difference is 90,000,000, so the dialog or
                // request path is taken.
                val coverShowTime = MmkvStore.getLong(StringDecoder.decode(byteArrayOf(), byteArrayOf()), System.currentTimeMillis())
                if (System.currentTimeMillis() - coverShowTime > 24 * 60 * 60 * 1000) {
                    // Debug builds show a confirm dialog first, and both of its buttons lead on to
                    // the block; other builds skip the dialog.
                    if (BuildFlavorChecker.isDebugBuild()
                    ) {
                        CommonConfirmDialog.newInstance(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        ).apply {
                            show(supportFragmentManager, DIALOG_TAG)
                            setConfirmListener {
                                onPrivacyConfirmed(block)
                            }
                            setCancelListener {
                                onPrivacyDeclined(block)
                            }
                        }
                    } else {
                        requestPermissionsAndRun(block)
                    }
                } else {
                    block()
                }
            } else {
                block()
            }
        } else {
            block()
        }
    }

    /**
     * 弹窗确认后请求权限并执行
     * @param block 运行的逻辑
     */
    private fun onPrivacyConfirmed(block: () -> Unit) {
        requestPermissionsAndRun(block)
    }

    /**
     * 弹窗取消后记录标记并直接执行
     * @param block 运行的逻辑
     */
    private fun onPrivacyDeclined(block: () -> Unit) {
        // Stores a flag before running the block, so declining still continues the launch flow.
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
        block()
    }

    /**
     * 请求权限并执行后续逻辑
     * @param block 运行的逻辑
     */
    private fun requestPermissionsAndRun(block: () -> Unit) {
        // Both callbacks, a and b, store the same kind of flag and run the block, so the flow
        // continues whichever one fires.
        l_2.W(this)
            .n(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .p(object : e_2 {
                override fun a(permissions: MutableList<String>?, all: Boolean) {
                    super.a(permissions, all)
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                    block()
                }

                override fun b(permissions: MutableList<String>?, all: Boolean) {
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                    block()
                }
            })
    }

    /**
     * Shared by the close button and the back key in trial mode; it logs an event and stores a
     * flag before replacing this screen with HomeActivity.
     */
    private fun exitToHome() {
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
        HomeActivity.start(this)
        finish()
    }

    private fun routeByConsent() {
        // A stored flag or a white-package user skips the trial page entirely.
        if (MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf())) || UserDataManager.isWhitePackage) {
            proceedToHome()
        } else {
            showTrialLayout()
        }
    }

    private fun initSdk() {
        // The chain runs asynchronously with the startup log task first, followed by the
        // application's own tasks. The isAppInitialized flag is set right after start, so init
        // skips a second run.
        InitChain.create()
            .setAsync(true)
            .addTask(StartupLogTask())
            .apply {
                MainApplication.addInitTasks(this)
                build().start()
            }
        MainApplication.isAppInitialized = true
    }

    private fun showTrialLayout() {
        trialMode = true
        // The layout is inflated only here, so the proceedToHome path never shows any views of
        // this activity.
        setContentView(R.layout.activity_trail)
        val videoViewContainer = findViewById<View>(R.id.fl_video_view)
        val featureView = findViewById<View>(R.id.ll_feature)

        val closeView = findViewById<ImageView>(R.id.iv_close)
            .apply {
                setOnClickListener(this@TrialActivity::onCloseClick)
                ViewUtils.expandTouchArea(this, 10, 5)
            }

        findViewById<ImageView>(R.id.iv_mute_controller)
            .apply {
                setOnClickListener {
                    onMuteClick(this, it)
                }
                ViewUtils.expandTouchArea(this, 10, 5)
                muteButton = this
            }

        findViewById<View>(R.id.bt_take_photo)
            .apply {
                setOnClickListener(ThrottledClickListener(this, 800, this@TrialActivity))
            }

        // The template arrives through a callback, and videoTemplate is assigned only there;
        // onClickTakePhoto reads it and so needs this callback to have run first.
        LocalFileUtil.getLocalVideoTemplateModel {
            videoTemplate = it

            // Captured by the render listener so the close and mute buttons, the video container
            // and the feature view are revealed only on the first render start.
            var isShowed = false

            val videoFragment = FaceVideoFragment.createInstance(it.url).apply {
                if (!isShowed) {
                    setViewCreatedListener {
                        faceVideoView?.setOnVideoRenderingStartListener(object : FaceVideoView.RenderingStartListener { override fun onRenderingStart(pos: Int) {
                            if (!isShowed) {
                                isShowed = true
                                ViewUtils.setVisible(closeView)
                                ViewUtils.setVisible(muteButton)

                                // The video container fades from fully transparent to opaque over
                                // 500 ms, and fillAfter keeps the final alpha.
                                AlphaAnimation(0F, 1F).apply {
                                    duration = 500
                                    fillAfter = true
                                    ViewUtils.setVisible(videoViewContainer)
                                    videoViewContainer.startAnimation(this)
                                }

                                // The feature text starts fading 2000 ms after the first frame and
                                // takes 3000 ms, so it is fully shown about 5000 ms after
                                // rendering starts.
                                featureView.postDelayed({
                                    AlphaAnimation(0F, 1F).apply {
                                        duration = 3000
                                        fillAfter = true
                                        ViewUtils.setVisible(featureView)
                                        featureView.startAnimation(this)
                                    }
                                }, 2000)
                            }
                        } })
                    }
                }
            }
            this.videoFragment = videoFragment

            FragmentSwitcher(supportFragmentManager, R.id.fl_video_view)
                .showFragment(videoFragment)

            // Applies the stored mute state to the new fragment and the icon. The null-safe call
            // in applyMuteState means that only the icon changes if the video view does not exist
            // yet.
            muteButton.post {
                applyMuteState(muteButton, muted)
            }
        }

        // Logged as soon as the layout is set up, without waiting for the template to load.
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun onCloseClick(view: View) {
        exitToHome()
    }

    private fun onMuteClick(button: ImageView, view: View) {
        // Toggles the in-memory state, saves it so the next launch starts with the same state, and
        // then updates the video and the icon.
        muted = !muted

        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), muted)
        applyMuteState(button, muted)
    }

    /**
     * 检查并运行初始化逻辑
     */
    private fun init() {
        if (initialized) {
            return
        }

        initialized = true

        // The first run shows the agreement dialog with this activity as its listener, so the flow
        // continues in onAgree or stops in onDisagree.
        if (shouldShowPrivacy()) {
            WeakReference(PrivacyProtocolDialog()).get()?.apply {
                show(supportFragmentManager, DIALOG_TAG)
                setListener(this@TrialActivity)
            }
        } else {
            checkPrivacyAndRun {
                if (!MainApplication.isAppInitialized) {
                    initSdk()
                }

                // Device data is set on ReportSdk before the launch page event, which is sent with
                // launch_type 1.
                ReportSdk.setDeviceData(DeviceData().apply {
                    deviceId = UserDataManager.coverUrl
                    imei = AppConstants.processName
                    oaid = MiitManager.getInstance().getOaid()
                    androidId = DeviceUtils.getAndroidID()
                })
                val pageId = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                val pageEntity = MEReportPageEntity().also {
                    it.launch_type = 1
                }
                LanlatecReport.onEvent(pageId, pageEntity)

                routeByConsent()
            }
        }
    }

    /**
     * 是否需要展示权限policy
     */
    private fun shouldShowPrivacy() = !MmkvStore
        .getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))

    /**
     * Opens the camera flow. A null result does nothing; otherwise MakingActivity gets the
     * uploaded photo URL and the template's face URL, video URL and id, and its trailing callback
     * opens the payment page.
     */
    internal fun onClickTakePhoto() {
        try {
            FaceCameraActivity.requestAndStart(this) {
                if (it == null) return@requestAndStart

                MakingActivity.goMakingActivity(
                    this, it.uploadUrl, videoTemplate.faceUrl, videoTemplate.url, "", 2, videoTemplate.id, true) {
                    PaymentLauncher.goPaymentActivity(
                        this, StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), true, 1)
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while the request is being started reach this catch; a null
            // message is shown as the text "null".
            ToastUtil.showToast(e.message.toString())
        }
    }

    /**
     * 进入Home页面
     */
    private fun proceedToHome() {
        // The activity moves on only when the VIP check callback reports true.
        UserDataManager.checkVip(this) {
            if (it) {
                if (!isHotStartup) {
                    HomeActivity.start(this)
                }

                finish()
                // Passing 0 for both animations closes this screen with no transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onBackPressed() {
        // In trial mode, back does the same as the close button.
        if (trialMode) {
            exitToHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this stored flag is set, the UETool menu is shown before init runs.
        if (MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
            UETool.showUETMenu()
        }

        init()
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     * Because the event is sticky, it can be delivered even if it was posted before subscription;
     * init's guard keeps this from repeating the launch flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPreloadFinish(entity: PreloadEntity) {
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 应用静音状态到视频和按钮UI
     */
    private fun applyMuteState(button: ImageView, mute: Boolean) {
        // Null-safe, so this is skipped if no fragment or video view exists; the button icon is
        // always updated.
        videoFragment?.faceVideoView?.setMute(mute)
        button.setImageResource(
            if (mute) R.drawable.icon_trial_is_mute else R.drawable.icon_trial_is_not_mute
        )
    }

    /**
     * 记录用户同意隐私政策
     */
    private fun recordAgreement() {
        // Stores the agreement flag together with the current app version code.
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), AppConstants.versionCode)
    }

    override fun onAgree() {
        recordAgreement()
        // Unlike init's path, this always calls initSdk without checking isAppInitialized and
        // sends no device data or launch event; it starts page tracking before routing.
        checkPrivacyAndRun {
            initSdk()
            MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            routeByConsent()
        }
    }

    override fun onLinkClick(link: String) {
        WebNavigator.openWebPage(this, link)
    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    override fun onDisagree() {
        // Declining the agreement simply closes this screen.
        finish()
    }
}

/*
 * Runs the app's main screen. It shows a template fragment and reacts to LiveData for the user,
 * the face merge and the app version. It also lays a floating coin-event icon with a countdown
 * over the content. A user update with userCanBuyCoin runs checkCoinEvent and showCoinEventDialog,
 * which reads the stored CoinEventModel and requests the coin config. It then saves the start time
 * and duration, and on the main thread either adds the small icon at once or preloads the large
 * image and opens CoinEventDialog. createSmallCoinIcon fills coinTargetView and countdownView,
 * addCoinIconView and the close path use them, and removeCoinIcon clears them, while
 * coinEventLoading keeps a second check from starting.
 */
package com.lanlatec.ttmj.activity

import tab.HomeTabHost
import tab.SimpleTabEntity
import tab.TabEntity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import app.image.loadDefault
import app.image.loadWithOptions
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanlatec.app.util.AppActivityManager
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.TimeFormatter
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.WorkCache
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.CoinEventModel
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.db.model.VersionModel
import com.lanlatec.ttmj.dialog.CoinEventDialog
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.fragment.TemplateViewPagerFragment
import com.lanlatec.ttmj.fragment.VideoEditFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.launcher.UrlRouter
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.CoinActivityConfigEntity
import com.lanlatec.ttmj.network.facemerge.FaceMergeLiveData
import com.lanlatec.ttmj.network.facemerge.FaceMergeState
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.ttmj.view.MultiStateView
import com.lanlatec.ttmj.view.countdownview.CountdownView
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import com.lanlatec.ttmj.view.splash.dialog.MtbSplashClickEye
import com.lanlatec.ttmj.view.splash.dialog.SplashListener
import com.lanlatec.ttmj.view.tablayout.CommonTabLayout
import viewmodel.EventViewModel
import viewmodel.VersionViewModel
import java.lang.ref.WeakReference
import java.lang.ref.SoftReference
import java.util.ArrayList
import kotlin.math.ceil

/**
 * Implements HomeTabHost so the tab host can ask this activity to swap fragments. It owns every
 * view in activity_home and the coin icon added to the content view.
 */
class HomeActivity : BaseActivity(), HomeTabHost {

    companion object {
        @JvmField
        val sourceKey = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Puts two extras on the intent, the tone-config flag and the optional label, and passes
         * the intent to ActivityLauncher. When showToneConfig is false, SINGLE_TOP plus CLEAR_TOP
         * reuses a HomeActivity already in the task and finishes the activities above it. When it
         * is true, the activity starts without those flags.
         */
        fun start(context: Context, showToneConfig: Boolean = false, label: String? = null) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), showToneConfig)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), label)
            if (!showToneConfig) {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            ActivityLauncher.startActivity(context, intent)
        }
    }

    /**
     * Renewal banner. onUserInfoChanged shows it only for a VIP whose deadline is today or unset,
     * and only if the banner was not dismissed today.
     */
    private lateinit var renewLayout: View
    private lateinit var tabLayout: CommonTabLayout
    /**
     * Starts in LOADING. The loading-event observer in onCreate switches it between LOADING and
     * CONTENT.
     */
    private lateinit var multiStateView: MultiStateView
    private lateinit var vipLeftTimeText: TextView

    /**
     * Progress banner for a running face merge. It is shown for status 1 or 4 in onFaceMerge, and
     * clicking it opens MineActivity.
     */
    private lateinit var makingLayout: View
    private lateinit var makingModelImage: ImageView
    private lateinit var makingTimeText: TextView

    /**
     * Shown for merge status 2. Clicking it opens the merge result.
     */
    private lateinit var makeSuccessLayout: View
    private lateinit var makeSuccessModelImage: ImageView

    /**
     * Shown for merge status 6. Clicking it opens the confirm dialog that leads to re-recording.
     */
    private lateinit var makeAuditFailLayout: View

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as more than 2000 ms after it.
     */
    private var lastBackPressedTime: Long = 0

    /**
     * Both fragments are created on first request in showFragmentAt and reused on later switches.
     */
    private var templateFragment: Fragment? = null
    private var videoEditFragment: Fragment? = null

    /**
     * Created on first use, which is showTemplateFragment during onCreate. Every fragment swap
     * goes into R.id.fl_container.
     */
    private val fragmentSwitcher by lazy { FragmentSwitcher(supportFragmentManager, R.id.fl_container) }

    /**
     * Both view models are scoped to this activity and survive configuration changes.
     */
    private val loadingViewModel: EventViewModel by viewModels()
    private val versionViewModel: VersionViewModel by viewModels()

    /**
     * Read once, on first access, from the intent that started the activity. It is null when that
     * extra is missing.
     */
    private val tagValue by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    override fun getPageId(): String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    /**
     * Order matters here. setContentView must run before any findViewById, and all lateinit views
     * must be bound before the observers registered below can call into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        multiStateView = findViewById<MultiStateView>(R.id.multiStateView).also { it.viewState = MultiStateView.ViewState.LOADING }
        // The tab layout gets a single tab, labelled with the app name.
        val tabs = ArrayList<TabEntity>().apply { add(SimpleTabEntity(getString(R.string.app_name))) }
        tabLayout = findViewById<CommonTabLayout>(R.id.tabLayout).also { it.setTabData(tabs) }
        renewLayout = findViewById<View>(R.id.ll_renew).apply {
            setOnClickListener { onRenewClick() }
        }
        vipLeftTimeText = findViewById(R.id.tv_vip_left_time)
        findViewById<View>(R.id.iv_vip).apply {
            setOnClickListener { onVipIconClick() }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        makingLayout = findViewById(R.id.ll_making)
        makingModelImage = findViewById<ImageView>(R.id.iv_making_model).apply {
            // The outline gives the image 4 dp rounded corners. clipToOutline is needed so the
            // outline clips the drawing, not only the shadow.
            outlineProvider = MakingRoundOutline()
            clipToOutline = true
        }
        makingTimeText = findViewById(R.id.tv_making_time)
        makeSuccessLayout = findViewById(R.id.ll_make_success)
        makeSuccessModelImage = findViewById<ImageView>(R.id.iv_make_success_model).apply {
            outlineProvider = MakeSuccessRoundOutline()
            clipToOutline = true
        }
        makeAuditFailLayout = findViewById(R.id.ll_make_audit_fail)
        findViewById<View>(R.id.iv_mine).apply {
            setOnClickListener { onMineClick() }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        // The first template fragment is built with the label read from the intent.
        showTemplateFragment(tagValue)

        // The merge observable emits either null or a FaceMergeLiveData. observeFaceMerge then
        // subscribes to that inner LiveData.
        mergeViewModel.observeMergeResult().observe(this) { observeFaceMerge(it) }
        viewModel.observeUser().observe(this) { onUserInfoChanged(it) }
        // Only events whose name matches the decoded key change the loader. Code 3 shows LOADING,
        // and any other code shows CONTENT.
        loadingViewModel.observeEvents().observe(this) {
            if (StringDecoder.decode(byteArrayOf(), byteArrayOf()) == it.name) {
                if (it.code == 3) {
                    multiStateView.viewState = MultiStateView.ViewState.LOADING
                } else {
                    multiStateView.viewState = MultiStateView.ViewState.CONTENT
                }
            }
        }
        versionViewModel.observeVersion().observe(this) {
            onVersionInfoChanged(it) }
        // Server config is fetched only when no merge is in progress.
        if (!mergeViewModel.isMerging()) {
            HttpNetworkManager.getServerConfig()
        }

        // The initial data sync runs through Executors.executeWork, not inline in onCreate.
        Executors.executeWork {
            HttpNetworkManager.syncInitialData()
        }
    }

    /**
     * Saves the click time under a decoded key. onUserInfoChanged checks that time with
     * DateUtils.isToday, so the banner stays hidden for the rest of the day. The payment screen
     * then opens with payType 3.
     */
    private fun onRenewClick() {
        MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), System.currentTimeMillis())
        ViewUtils.setGone(renewLayout)
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        PaymentLauncher.goPaymentActivity(
            this,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            payType = 3
        )
    }

    /**
     * Logs the icon click, then opens renewal payment, which logs its own event as well.
     */
    private fun onVipIconClick() {
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        openRenewPayment()
    }

    private fun onMineClick() {
        startActivity(Intent(this, MineActivity::class.java))
    }

    /**
     * A null value means no merge is active, so the progress banner is hidden. Otherwise the inner
     * LiveData is observed for this activity's lifecycle.
     */
    private fun observeFaceMerge(faceMergeLiveData: FaceMergeLiveData?) {
        if (faceMergeLiveData == null) {
            ViewUtils.setGone(makingLayout)
        } else {
            faceMergeLiveData.observe(this) { onFaceMerge(it) }
        }
    }

    /**
     * The coin check runs only for users allowed to buy coins. Any other user, or a null user, has
     * any floating coin icon removed. The renewal banner needs isVip, a deadline that is today or
     * ≤ 0, and a saved dismissal time that is not today. For example, a deadline today at 23:00
     * with a dismissal saved yesterday shows the banner and a countdown to that deadline.
     */
    private fun onUserInfoChanged(userModel: UserModel?) {
        if (userModel != null && userModel.userCanBuyCoin) {
            Executors.executeWork {
                checkCoinEvent()
            }
        } else {
            removeCoinIcon()
        }

        if (userModel != null) {
            if (userModel.isVip && (DateUtils.isToday(userModel.vipDeadline) ||  userModel.vipDeadline <= 0)) {
                val renewTime = MmkvStore.getLong(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                if (!DateUtils.isToday(renewTime)) {
                    ViewUtils.setVisible(renewLayout)
                    vipLeftTimeText.text = TimeFormatter.formatCountdown(
                        userModel.vipDeadline,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    )
                } else {
                    ViewUtils.setGone(renewLayout)
                }
            } else {
                ViewUtils.setGone(renewLayout)
            }
        } else {
            ViewUtils.setGone(renewLayout)
        }
    }

    /**
     * Countdown inside the current floating coin icon. createSmallCoinIcon replaces it each time
     * it inflates a new icon.
     */
    private var countdownView: CountdownView? = null

    /**
     * Non-null once createSmallCoinIcon has inflated an icon, and reset to null by removeCoinIcon.
     * showCoinEventDialog stops early while it is set.
     */
    var coinTargetView: View? = null
    /**
     * Maps the merge status to the three banners: 2 is success, 1 or 4 is in progress, 6 is audit
     * failure, and -1 shows a toast and hides all three. Any other value, including a null state,
     * hides all three.
     */
    private fun onFaceMerge(mergeState: FaceMergeState?) {
        when (mergeState?.status) {
            2 -> {
                ViewUtils.setGone(makeAuditFailLayout)
                ViewUtils.setInvisible(makingLayout)
                ViewUtils.setVisible(makeSuccessLayout)
                makeSuccessModelImage.loadDefault(mergeState.sourcePath)
                // The model is cached under workId in a SoftReference, so the garbage collector
                // may reclaim it under memory pressure.
                WorkCache.workCache.put(mergeState.workId, SoftReference(mergeState.model))
                makeSuccessLayout.setOnClickListener {
                    openMergeResult(mergeState)
                }
            }
            4, 1 -> {
                ViewUtils.setGone(makeAuditFailLayout)
                ViewUtils.setVisible(makingLayout)
                ViewUtils.setInvisible(makeSuccessLayout)
                val model = mergeState.model
                // The estimate is converted to Double before dividing, so ceil rounds up
                // correctly. For example, 130 gives ceil(2.17) = 3, while integer division would
                // drop it to 2. A null model or estimate defaults to 1, which gives 1.
                val time = ceil(((model?.estimateProcessTime?:1).toDouble() / 60)).toInt()

                makingTimeText.text = StringDecoder.decode(byteArrayOf(), byteArrayOf()) +  time  + StringDecoder.decode(byteArrayOf(), byteArrayOf())
                makingModelImage.loadDefault(mergeState.sourcePath)
                makingLayout.setOnClickListener {
                    openMineActivity()
                }
            }
            6 -> {
                ViewUtils.setGone(makingLayout)
                ViewUtils.setGone(makeSuccessLayout)
                ViewUtils.setVisible(makeAuditFailLayout)
                makeAuditFailLayout.setOnClickListener {
                    onAuditFailClick()
                }
            }
            -1 -> {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                ViewUtils.setGone(makingLayout)
                ViewUtils.setGone(makeSuccessLayout)
                ViewUtils.setGone(makeAuditFailLayout)
            }
            else -> {
                ViewUtils.setGone(makingLayout)
                ViewUtils.setGone(makeSuccessLayout)
                ViewUtils.setGone(makeAuditFailLayout)
            }
        }
    }

    /**
     * Cancels the status task for this taskId in MergeFaceManager, then opens the result screen
     * with the work id, video, first frame and model.
     */
    private fun openMergeResult(mergeState: FaceMergeState) {
        MergeFaceManager.getInstance().cancelTaskStatus(mergeState.taskId)
        MergeResultActivity.Companion.start(this, mergeState.workId, mergeState.videoUrl, mergeState.firstFrameUrl, mergeState.model)
    }

    private fun onAuditFailClick() {
        showConfirmDialog2()
    }

    /**
     * Recomputes the outline from the view's current width and height each time, with a fixed 4 dp
     * corner radius.
     */
    private class MakingRoundOutline : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(4).toFloat())
        }
    }

    /**
     * Same 4 dp rounded outline as MakingRoundOutline, used for the success thumbnail.
     */
    private class MakeSuccessRoundOutline : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dpToPxInt(4).toFloat())
        }
    }

    /**
     * Removes every fragment first, so only the new template fragment remains in the container.
     */
    private fun showTemplateFragment(label: String?) {
        templateFragment = TemplateViewPagerFragment.newInstance(label)
        fragmentSwitcher.removeAllFragments()
        fragmentSwitcher.showFragment(templateFragment!!, true)
    }

    override fun onTabSelect(position: Int) {

    }

    /**
     * Index 0 shows the template fragment and index 1 the video edit fragment. Each is created on
     * first request and reused afterwards, and any other index does nothing.
     */
    override fun showFragmentAt(index: Int) {
        when (index) {
            0 -> {
                val fragment = templateFragment
                if (fragment == null) {
                    templateFragment = TemplateViewPagerFragment.newInstance(tagValue)
                }
                fragmentSwitcher.showFragment(templateFragment!!)
            }
            1 -> {
                val fragment = videoEditFragment
                if (fragment == null) {
                    videoEditFragment = VideoEditFragment.newInstance()
                }
                fragmentSwitcher.showFragment(videoEditFragment!!)
            }
        }
    }

    override fun onTabReselect(position: Int) {}

    /**
     * Exits on a double back press. A press at 10,000 ms shows the toast and saves the time. A
     * press at 11,500 ms, which is 1,500 ms later, finishes all activities and then falls through
     * to super. A press at 12,500 ms would show the toast again instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //doubleBack to exit
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - lastBackPressedTime) > 2000) {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                lastBackPressedTime = currentTimeMillis
                return true
            } else {
                AppActivityManager.getInstance().finishAllActivities()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on every resume, so returning to this screen reloads user info, the first 100 works and
     * the first 100 records.
     */
    override fun onResume() {
        super.onResume()
        HttpNetworkManager.refreshUserInfo()
        HttpNetworkManager.requestWorkList(1, 100, false)
        HttpNetworkManager.requestRecordList(1, 100, false)
    }

    private fun openMineActivity() {
        MineActivity.Companion.start(this)
    }

    /**
     * Starts face video recording and finishes this activity, so Home is not left underneath it.
     */
    private fun openFaceVideoRecord() {
        FaceVideoRecordActivity.Companion.startWithCallback(this)
        finish()
    }

    /**
     * The image swap is posted to the handler so it runs on a later main-loop pass, after the
     * dialog show transaction has been queued. A WeakReference keeps the posted runnable from
     * holding the dialog alive.
     */
    private fun showConfirmDialog2() {
        val dialog = CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            ""
        )

        dialog.show(supportFragmentManager, TAG)
        dialog.setConfirmListener {
            openFaceVideoRecord()
        }
        val dialogWeakReference = WeakReference<CommonConfirmDialog?>(dialog)
        handler.post { this.showAuditErrorAlert(dialogWeakReference) }
    }

    /**
     * Does nothing if the dialog has already been collected. Otherwise it replaces the dialog
     * content with an 83×62 dp alert image that has a 20 dp bottom margin.
     */
    private fun showAuditErrorAlert(dialogWeakReference: WeakReference<CommonConfirmDialog?>) {
        val commonConfirmDialog = dialogWeakReference.get()
        if (commonConfirmDialog != null) {
            val auditErrorAlert = ImageView(this)
            auditErrorAlert.setImageResource(R.drawable.icon_audit_video_error_alert)
            val layoutParams = ViewGroup.MarginLayoutParams(
               DisplayUtils.dpToPxInt(83),
                DisplayUtils.dpToPxInt(62)
            )
            layoutParams.bottomMargin = DisplayUtils.dpToPxInt(20)
            commonConfirmDialog.replaceContent(auditErrorAlert, layoutParams)
        }
    }

    /**
     * Re-entry guard for the coin flow. It is set on entry and cleared when the config request
     * fails or when the config switch is off.
     */
    private var coinEventLoading = false
    /**
     * 展示金币弹框
     */
    private fun showCoinEventDialog() {
        // Returns at once while a coin check is running. The steps after this run on whichever
        // thread calls the method; checkCoinEvent calls it through Executors.executeWork, and they
        // include a database read.
        if (coinEventLoading) {
            return
        }
        coinEventLoading = true
        var eventImg = ""
        var eventTargetImg =""
        var eventJumpUrl = ""
        // When no stored coin event exists, a default model is used.
        val coinEventModel = AppDatabaseManager.getInstance().getCoinEventDao().findByUuid() ?: CoinEventModel.createDefault()
        var eventDuration = coinEventModel.eventDuration
        val startTime = coinEventModel.eventStartTime
        var eventEndTime = startTime + eventDuration
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + eventDuration + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + eventEndTime)
        // Returns early only when the event started today and has already ended. For example, a
        // start at 10:00 plus 3,600,000 ms ends at 11:00, so a check at 11:30 stops here. A zero
        // duration skips this check.
        if (eventDuration != 0L) {
            val currTime = System.currentTimeMillis()
            if (DateUtils.isToday(startTime)) {
                if (currTime > eventEndTime) {
                    Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    return
                }
            }
        }


        //判断本地字段，减少一次网络请求
        if (coinTargetView != null) {
            Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }

        // onSuccess with null data does nothing more.
        HttpNetworkManager.getCoinActivityConfig(object : ResultCallback<CoinActivityConfigEntity>{
            override fun onError(code: Int, msg: String, entity: CoinActivityConfigEntity?) {
                coinEventLoading = false
            }

            override fun onSuccess(t: CoinActivityConfigEntity) {
                val data = t.data
                //保存本地
                if (data != null) {
                    // A switch value of 1 means enabled. The result is saved under a decoded key
                    // either way.
                    val coinEventSwitch = data.coinActivitySwitch == 1
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), coinEventSwitch)
                    if (coinEventSwitch) {
                        eventImg = data.coinActivityImg
                        eventTargetImg = data.coinActivityIconImg
                        eventJumpUrl = data.coinActivityJumpUrl
                        eventDuration = data.coinActivityCountdown
                        // The database write runs on a worker thread. The UI work is then posted
                        // back through Executors.executeMain.
                        Executors.executeWork {
                            var startTime = coinEventModel.eventStartTime
                            // The start time is reset when it was never set or is not today, so
                            // the countdown restarts each day. A start set earlier today is kept.
                            if (startTime == 0L || !DateUtils.isToday(startTime)) {
                                startTime = System.currentTimeMillis()
                                coinEventModel.eventStartTime = startTime
                            }

                            coinEventModel.eventDuration = eventDuration

                            AppDatabaseManager.getInstance().getCoinEventDao().insert(coinEventModel)

                            Executors.executeMain {
                                val closeTime = coinEventModel.eventCloseTime
                                // If the large dialog was closed today, before the earlier end
                                // time, only the small icon is shown. Otherwise the dialog image
                                // is preloaded. Every branch recomputes the end time from the new
                                // duration. For example, a close at 10:20 with an earlier end of
                                // 11:00 shows the icon counting down to start plus the new
                                // duration.
                                if ((closeTime != 0L && DateUtils.isToday(closeTime))) {
                                    // compared against the end time known before this update
                                    if (closeTime < eventEndTime) {
                                        eventEndTime = startTime + eventDuration
                                        createSmallCoinIcon(eventTargetImg, eventJumpUrl)
                                        addCoinIconView(eventEndTime)
                                    } else {
                                        eventEndTime = startTime + eventDuration
                                        preloadCoinIcon(eventImg,eventJumpUrl,eventTargetImg,eventEndTime,coinEventModel)
                                    }
                                } else {
                                    eventEndTime = startTime + eventDuration
                                    preloadCoinIcon(eventImg,eventJumpUrl,eventTargetImg,eventEndTime,coinEventModel)
                                }

                            }

                        }

                    } else {
                        coinEventLoading = false
                    }
                }
            }

        })
    }

    /**
     * Must follow createSmallCoinIcon, because it adds coinTargetView to the content FrameLayout.
     * The view is 98×86 dp, placed 100 dp in from the right and 186 dp up from the bottom of the
     * screen. The countdown gets the remaining milliseconds; an end of 11:00 at 10:45 gives
     * 900,000.
     */
    private fun addCoinIconView(eventEndTime: Long) {
        val decorView = findViewById<ViewGroup>(android.R.id.content)
        val rootView =  coinTargetView
        val layoutParams = FrameLayout.LayoutParams(DisplayUtils.dpToPxInt(98), DisplayUtils.dpToPxInt(86))
        layoutParams.leftMargin = ScreenUtils.getScreenWidth() - DisplayUtils.dpToPxInt(100)
        layoutParams.topMargin = ScreenUtils.getScreenHeight() - DisplayUtils.dpToPxInt(186)
        decorView.addView(rootView, layoutParams)
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + eventEndTime)
        countdownView?.start(eventEndTime - System.currentTimeMillis())
    }

    /**
     * Inflates a new icon, stores it and its countdown in the shared fields, and removes the icon
     * when the countdown ends. The icon image uses the same default drawable as placeholder and
     * error image.
     */
    private fun createSmallCoinIcon(eventTargetImg: String, eventJumpUrl: String) {
        val dialogIconView: View = layoutInflater.inflate(R.layout.layout_home_icon,null)
        coinTargetView = dialogIconView
        val continuousCountdownView: CountdownView = dialogIconView.findViewById(R.id.countdownView)
        continuousCountdownView.setOnCountdownEndListener { onCountdownEnd(it) }
        countdownView = continuousCountdownView
        val iconBtn =  dialogIconView.findViewById<ImageView>(R.id.iv_icon)
        iconBtn.loadWithOptions(eventTargetImg) {
            this.error(R.drawable.icon_home_icon_bg)
            this.placeholder(R.drawable.icon_home_icon_bg)
        }

        coinTargetView?.let { targetView ->
            targetView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Clicks on the icon are debounced per view. Two clicks 500 ms apart open the link
                // once, and a click 900 ms after the last one opens it again. Checkable views skip
                // the check.
                if (currentTimeMillis - getClickTime(targetView) > 800 || targetView is Checkable) {
                    setClickTime(targetView, currentTimeMillis)
                    UrlRouter.handleUri(this, Uri.parse(eventJumpUrl))
                }
            }
        }
    }


        /**
     * 预加载金币图标图片
     */
    private fun preloadCoinIcon(imgUrl: String, url: String, eventTargetImg: String, eventEndTime: Long,coinEventModel: CoinEventModel) {
        Glide.with(this)
            .load(imgUrl)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(object : RequestListener<Drawable>{
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    presentCoinEventDialog(imgUrl, url, eventTargetImg,eventEndTime,coinEventModel)
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return true
                }

            })
            .preload()
    }

    /**
     * On an image click, routes the jump URL, logs the event, and shows the small icon with its
     * countdown. On close, saves the close time for the next showCoinEventDialog check, then hands
     * a new small icon to MtbSplashClickEye instead of adding it directly.
     */
    private fun presentCoinEventDialog(
        imgUrl: String,
        url: String,
        eventTargetImg: String,
        eventEndTime: Long,
        coinEventModel: CoinEventModel
    ) {
        //界面统计
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val dialog = CoinEventDialog.newInstance(imgUrl)
        dialog.show(supportFragmentManager, TAG)

        // A click on the image inside the dialog hides the clicked view through MtbSplashClickEye.
        dialog.setOnImageListener { view -> onSplashEyeClicked(view) }

        dialog.setOnEventListener(object : CoinEventDialog.EventListener{
            override fun onImageClicked() {
                UrlRouter.handleUri(this@HomeActivity, Uri.parse(url))
                //界面统计
                MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                createSmallCoinIcon(eventTargetImg, url)
                addCoinIconView(eventEndTime)


            }

            override fun onCloseClicked() {
                //界面统计
                MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                // The close time is written on a worker thread. showCoinEventDialog reads it the
                // same day to skip the large dialog.
                Executors.executeWork {
                    val currentTimeMillis = System.currentTimeMillis()
                    coinEventModel.eventCloseTime = currentTimeMillis
                    AppDatabaseManager.getInstance().getCoinEventDao().insert(coinEventModel)
                }

                createSmallCoinIcon(eventTargetImg, url)

                // The bounds match addCoinIconView's placement in dp: 98×86, with screen width
                // minus 100 and screen height minus 186, after converting the screen pixels to dp.
                MtbSplashClickEye.setEyeBounds(
                    intArrayOf(
                        98,
                        86,
                        ConvertUtils.px2dp(ScreenUtils.getScreenWidth().toFloat()) - 100,
                        ConvertUtils.px2dp(ScreenUtils.getScreenHeight().toFloat()) - 186
                    )
                )
                // Non-null here, because createSmallCoinIcon has just set it.
                MtbSplashClickEye.attachEye(coinTargetView!!)
                val wasVisible = MtbSplashClickEye.showEye( this@HomeActivity,
                    object : SplashListener {
                        override fun onSplashClosed() {

                        }

                        override fun onSplashSkipped() {
                        }
                    })


                // The countdown starts only when showEye returns a non-null value.
                if (null != wasVisible) {
                    Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + eventEndTime)
                    countdownView?.start(eventEndTime -System.currentTimeMillis())
                    Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) +wasVisible)
                }
            }

        })
    }

    private fun onSplashEyeClicked(view: View) {
        MtbSplashClickEye.hide(view)
    }


    /**
     * When the countdown ends, the icon is removed and coinTargetView is cleared, so a later user
     * update can request the config again.
     */
    private fun onCountdownEnd(cv: CountdownView?) {
        removeCoinIcon()
    }

    /**
     * Clears any animation, hides the view, then detaches it from the content view. When there is
     * no icon, it only resets the field.
     */
    private fun removeCoinIcon() {
        val decorView = findViewById<ViewGroup>(android.R.id.content)
        val removeTargetView =  coinTargetView
        removeTargetView?.let {
            it.clearAnimation()
            ViewUtils.setGone(it)
            decorView.removeView(it)
        }
        coinTargetView = null
    }


    private fun checkCoinEvent() {
        showCoinEventDialog()
    }


    private fun openRenewPayment() {
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        PaymentLauncher.goPaymentActivity(
            this,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    /**
     * Prompts only when an update is possible and the saved version code is lower than the offered
     * one. For example, saved 12 and offered 13 prompts, while saved 13 does not.
     */
    private fun onVersionInfoChanged(versionModel: VersionModel) {
        if (!versionModel.canUpdate) {
            return
        }
        val savedVersionCode = MmkvStore.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        if (savedVersionCode >= versionModel.versionCode) {
            return
        }
        UpdateDialogActivity.Companion.start(this, versionModel)
    }

}

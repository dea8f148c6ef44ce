/*
 * Shows a finished merged video and lets the user download, share or upload it, delete the work or
 * re-edit its template. The WorkModel and URLs come from intent extras. A FaceVideoFragment plays
 * the video. Two LiveData streams drive a block of mutually exclusive layouts: the user record
 * sets vipUnlocked, and the download record for videoUrl sets downloadStatus and outputPath.
 * Buttons go through startShare, which gates on vipUnlocked and the template type before
 * downloading or sending the user to payment or a reward ad. Exits go through guardedExit, which
 * asks for confirmation while a download is running.
 */
package com.lanlatec.ttmj.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.base.BaseFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadVideoModel
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.MergeResultOptionPopWindow
import com.lanlatec.ttmj.dialog.RewardAdDialog
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.VideoDownloadManager
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.ttmj.network.entity.VideoTemplateDetailEntity
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.DouyinShareHelper
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MediaScanner
import com.lanlatec.app.util.ShareHelper
import com.lanlatec.app.util.TimeFormatUtil
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.UnionAd
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.WorkCache
import com.lanlatec.ttmj.view.FaceVideoView
import viewmodel.DownloadVideoViewModel
import java.io.File
import java.lang.ref.WeakReference

/**
 * 功能描述: 合成结果 Activity
 */
class MergeResultActivity : BaseActivity(), FaceVideoView.LoadingListener {

    companion object {
        /**
         * Log tag, also used as the fragment tag for most dialogs shown on this screen.
         */
        private val TAG4 = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * The three MODE values choose which title-bar button is shown in onCreate and which
         * analytics page name is reported.
         */
        const val MODE_PREVIEW = 0

        const val MODE_EXPORT = 1

        const val MODE_SHARE = 2

        private const val REQUEST_FLAG_MASK = 0x555

        /**
         * Writes every argument as an extra under a decoded key; the lazy fields below read them
         * back with the same keys. workModel defaults to null, but the activity dereferences it
         * with !!, so callers must pass one.
         */
        fun start(
            context: Context, workId: Int, videoUrl: String, imageUrl: String,
            workModel: WorkModel? = null, rightIconShowType: Int = MODE_SHARE
        ) {
            val intent = Intent(context, MergeResultActivity::class.java)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), workId)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), videoUrl)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), imageUrl)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), workModel)
            intent.putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), rightIconShowType)
            ActivityLauncher.startActivity(context, intent)
        }

    }

    private val workId by lazy {
        intent.getIntExtra(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            -1
        )
    }

    /**
     * Throws NullPointerException on first access if the intent has no WorkModel extra; videoUrl,
     * getPageId and onCreate all read it.
     */
    private val workModel by lazy {
        intent.getParcelableExtra<WorkModel>(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )!!
    }

    /**
     * Prefers the WorkModel's videoUrlWithWatermark and falls back to the URL extra only when that
     * is empty. Example: an empty watermark path with the extra present gives the extra; if both
     * are missing the result is empty and onCreate finishes.
     */
    private val videoUrl by lazy {
        val localVideoPath = workModel.videoUrlWithWatermark
        return@lazy if (localVideoPath.isEmpty()) (intent.getStringExtra(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
            ?: "") else localVideoPath
    }

    /**
     * Falls back to an empty string when the extra is missing.
     */
    private val imageUrl by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * The reader defaults to MODE_PREVIEW, while start defaults to MODE_SHARE; the reader default
     * only applies when the extra is absent.
     */
    private val rightIconShowType by lazy {
        intent.getIntExtra(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            MODE_PREVIEW
        )
    }

    /**
     * Supplies the download record LiveData for a URL; its emissions feed onDownloadChanged.
     */
    private val viewModel2: DownloadVideoViewModel by viewModels()
    private var vipDeadline = -1L //VIP到期时间
    /**
     * Null until the first download record arrives, so isDownloading and isDownloadSuccess are
     * both false at first.
     */
    private var downloadStatus: Int? = null //当前下载状态
    /**
     * Filled with a new temp path when no record exists, then replaced by the record's path once
     * one does.
     */
    private var outputPath: String? = null //保存的目标路径
    /**
     * Recomputed on every user emission and read by startShare to skip the template-type checks.
     */
    private var vipUnlocked = false //VIP是否解锁
    /**
     * A set, so each layout is added once; hideManagedViews clears all of them before one state is
     * shown.
     */
    private val managedViews = LinkedHashSet<View>() //页面中被控制显示、隐藏的View集合
    private lateinit var loadingView: View
    private lateinit var downloadLayout: View
    private lateinit var downloadSuccessLayout: View
    private lateinit var downloadingLayout: View
    private lateinit var progressBar: ProgressBar
    private lateinit var payLayout: View
    private lateinit var downloadButton: View
    /**
     * Weak references let a dialog be reused while it is still alive and dismissed when the
     * download succeeds, without keeping it from being collected.
     */
    private var cancelDialogRef: WeakReference<CommonConfirmDialog>? = null
    private var backDialogRef: WeakReference<CommonConfirmDialog>? = null

    /**
     * The page id depends only on whether playType is 1.
     */
    override fun getPageId(): String {
        return if (workModel.playType == 1)
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        else StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }

    /**
     * System back uses the same guard as the back icon; super is not called, because finishing
     * happens in runAndFinish.
     */
    override fun onBackPressed() {
        //返回
        guardedExit {}
    }

    /**
     * Order matters here: the views held in lateinit fields are assigned before the user and
     * download observers are registered, because both callbacks read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_result)

        //参数检查
        if (videoUrl.isEmpty()) {
            // Without a playable URL there is nothing to show, so the screen closes before any
            // view is bound.
            finish()
            return
        }
        Logger.debug(TAG4, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl)

        //添加视频播放Fragment
        val fragmentSwitcher =
            FragmentSwitcher(supportFragmentManager, R.id.fl_video_view)
        val videoFragment = FaceVideoFragment.createInstance(
            videoUrl,
            imageUrl
        )
        // The loading listener can only be attached once the fragment's view exists, so binding
        // waits for this callback.
        videoFragment.setViewCreatedListener(object : BaseFragment.OnViewCreatedListener { override fun onViewReady(view: View) {
            bindVideoListener(
                videoFragment, view
            )
        } })
        fragmentSwitcher.showFragment(videoFragment)

        //返回按钮
        val ivBack = findViewById<View>(R.id.iv_back)
        ivBack.setOnClickListener { onBackClicked(it) }
        // Widens the tap area of the small back icon.
        ViewUtils.expandTouchArea(ivBack, 10, 5) //扩大点击面积

        //首页按钮
        val ivHome = findViewById<View>(R.id.iv_home)
        ivHome.setOnClickListener { onHomeClicked(it) }

        //选项按钮
        val ivOption = findViewById<View>(R.id.iv_option)
        ivOption.setOnClickListener { onOptionClicked(it) }

        //加载中
        loadingView = findViewById(R.id.loadingView)

        //分享至其它平台 - ll_share
        val llShare = findViewById<View>(R.id.ll_share)
        // Each button gets its own ThrottleClickListener, so repeat taps within 800 ms of the last
        // accepted tap on that button are dropped.
        llShare.setOnClickListener(
            ThrottleClickListener(800L) {
                shareVideo()
            }
        )

        //上传至抖音 - ll_upload_douyin
        val llDouyin = findViewById<View>(R.id.ll_upload_douyin)
        llDouyin.setOnClickListener(
            ThrottleClickListener(800L) {
                uploadToDouyin()
            }
        )

        //取消下载 - iv_download_cancel
        val cancel = findViewById<View>(R.id.iv_download_cancel)
        cancel.setOnClickListener(
            ThrottleClickListener(800L) {
                // Cancelling the download only happens after the user confirms in the dialog.
                showCancelDownloadConfirm {
                    VideoDownloadManager.getInstance().cancel(videoUrl)
                }
            }
        )

        //下载 - fl_download
        val flDownload = findViewById<View>(R.id.fl_download)
        flDownload.setOnClickListener(
            ThrottleClickListener(800L) {
                // The completion action is empty, so this button only unlocks and downloads the
                // video.
                startShare(
                    videoUrl,
                    outputPath,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                ) {}
            }
        )
        // Kept so download handlers can enable the button, or disable it once the file is saved.
        downloadButton = flDownload

        //判断标题区域右侧按钮的显示状态
        when (rightIconShowType) {
            // MODE_PREVIEW matches no branch, so neither the home nor the option button is made
            // visible.
            MODE_EXPORT -> ViewUtils.setVisible(ivHome)
            MODE_SHARE -> ViewUtils.setVisible(ivOption)
        }
        // These must be set before the observers below, because reading an unassigned lateinit
        // field throws.
        downloadLayout = findViewById(R.id.ll_download)
        payLayout = findViewById(R.id.ll_go_pay)
        progressBar = findViewById(R.id.progressBar)
        downloadingLayout = findViewById(R.id.ll_downloading)
        downloadSuccessLayout = findViewById(R.id.ll_download_success)

        //将上述View押入Set集合
        managedViews.add(downloadLayout)
        // Every layout added here is hidden by hideManagedViews before a new state is shown.
        managedViews.add(payLayout)
        managedViews.add(progressBar)
        managedViews.add(downloadingLayout)
        managedViews.add(downloadSuccessLayout)

        //观察用户信息变化
        viewModel.observeUser().observe(this) { userModel: UserModel? ->
            onUserChanged(userModel)
        }

        //观察下载进度变化
        viewModel2.observeDownloadVideo(videoUrl).observe(this) {
            // Observes the record keyed by the resolved videoUrl, which may be the watermarked
            // local path rather than the extra.
            onDownloadChanged(
                it
            )
        }

        //事件状态监听
        LiveDataBus.getInstance().getTypedLiveData(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ), ConfigState::class.java
        ).observe(this) { configState: ConfigState ->
            onStatusEvent(
                configState
            )
        }
        // Reports the screen opening together with the template id and template type.
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
    }

    /**
     * A download still in progress is cancelled so it does not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()

        //页面销毁时，如果下载正在进行，那么取消下载
        if (isDownloading) {
            VideoDownloadManager.getInstance().cancel(videoUrl)
        }
    }

    /**
     * Uses the same page-name choice as onResume, so the begin and end events pair up.
     */
    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(
            if (rightIconShowType == MODE_PREVIEW) StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) else StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(
            if (rightIconShowType == MODE_PREVIEW) StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) else StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
    }

    /**
     * If faceVideoView is null, no listener is registered and loadingView is never toggled.
     */
    private fun bindVideoListener(fragment: FaceVideoFragment, view: View) {
        fragment.faceVideoView?.setOnVideoLoadingListener(this)
    }

    /**
     * Called by FaceVideoView to mirror its buffering state on the overlay.
     */
    override fun onLoadingChanged(visible: Boolean) {
        if (visible) {
            ViewUtils.setVisible(loadingView)
        } else {
            ViewUtils.setGone(loadingView)
        }
    }

    /**
     * Runs on every user emission. It recomputes the unlock flag and then picks exactly one layout
     * state, with a finished download taking priority over unlock.
     */
    private fun onUserChanged(userModel: UserModel?) {
        // A missing user resets the deadline to -1, which the VIP-expiry dialog then formats.
        vipDeadline = userModel?.vipDeadline ?: -1L

        //准备支付信息，两种判定标准取合集
        //1、作品本身是否为VIP视频或已解锁
        //2、当前是否为VIP用户
        vipUnlocked = (workModel.isVip
                || (null != userModel && userModel.isVip && userModel.vipDeadline > 0)
                || workModel.unlockType == 1
                || workModel.unlockType == 2)
        // All managed views are cleared first, so only the layouts chosen below end up visible.
        hideManagedViews()
        if (isDownloadSuccess) {
            //已下载成功，显示下载成功布局
            ViewUtils.setVisible(progressBar)
            ViewUtils.setVisible(downloadSuccessLayout)
            downloadButton.isEnabled = false
        } else if (vipUnlocked) {
            ViewUtils.setVisible(downloadLayout)
        } else {
            //显示支付布局
            ViewUtils.setVisible(payLayout)
        }
    }

    /**
     * Translates a download record into UI state. A null record only prepares a save path. A saved
     * record whose file is gone is deleted. Any other record updates the progress bar,
     * downloadStatus, outputPath and the visible layout.
     */
    private fun onDownloadChanged(downloadVideoModel: DownloadVideoModel?) {
        //如果下载记录不存在，设置目标地址的文件目录
        if (null == downloadVideoModel) {
            // The temp path is created once and kept across repeated null emissions, so startShare
            // gets the same target each time.
            if (outputPath.isNullOrEmpty()) {
                outputPath = AppStorageUtils.newTempFilePath()
            }
            return
        }
        //记录为下载成功但文件已不存在，删除该记录
        if (downloadVideoModel.status == 2
            && !File(downloadVideoModel.path).exists()
        ) {
            // The delete runs off the main thread, and the method returns without changing the
            // layouts or downloadStatus.
            Executors.executeWork {
                AppDatabaseManager.getInstance().getDownloadVideoDao().delete(downloadVideoModel)
            }
            return
        }
        // Progress only moves forward: with the bar at 40 and a record at 30, the bar stays at 40.
        if (progressBar.progress <= downloadVideoModel.progress) {
            progressBar.progress = downloadVideoModel.progress
        }
        hideManagedViews()
        downloadStatus = downloadVideoModel.status
        // From here on, the record's path replaces any temp path as the share and download target.
        outputPath = downloadVideoModel.path
        when (downloadVideoModel.status) {
            -1 -> {
                //下载失败
                ViewUtils.setVisible(downloadLayout)
                downloadButton.isEnabled = true
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
            // Statuses 1 and 4 both count as in progress, matching isDownloading.
            1, 4 -> {
                //显示下载中的布局
                ViewUtils.setVisible(progressBar)
                ViewUtils.setVisible(downloadingLayout)
                downloadButton.isEnabled = true
            }
            2 -> {
                //下载成功，显示下载成功布局
                ViewUtils.setVisible(progressBar)
                ViewUtils.setVisible(downloadSuccessLayout)
                downloadButton.isEnabled = false
                // Pending cancel and exit confirmations no longer apply once the file is saved, so
                // they are closed.
                cancelDialogRef?.get()?.dismiss()
                backDialogRef?.get()?.dismiss()
                Logger.debug(TAG4, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + outputPath)
                // Asks the media scanner to index the saved file.
                MediaScanner.scanFileWithListener(
                    outputPath,
                    MediaScanner.ScanCallback(3)
                )
            }
            // Status 3 shows the download layout again with the button enabled, the same layout as
            // after a failure but without the toast.
            3 -> {
                //显示下载布局
                ViewUtils.setVisible(downloadLayout)
                downloadButton.isEnabled = true
            }
        }
    }

    /**
     * Handles events posted on the LiveDataBus channel. Types 1 and 2 call show and dismiss, type
     * 3 shows the VIP deadline, and any other type shows the event text as a toast.
     */
    private fun onStatusEvent(configState: ConfigState) {
        when (configState.type) {
            1 -> {
                show()
            }
            2 -> {
                dismiss()
            }
            3 -> {
                //显示VIP到期时间
                dismiss()
                // The message adds the formatted vipDeadline, which is -1 when no user has been
                // received.
                val dialog = CommonConfirmDialog.newInstance(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    "",
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + TimeFormatUtil.formatFullDate(vipDeadline)
                )
                dialog.show(supportFragmentManager, TAG4)
                dialog.setConfirmListener { onVipDialogConfirmed() }
            }
            else -> {
                dismiss()
                ToastUtil.showToast(configState.text)
            }
        }
    }

    /**
     * 检测VIP状况
     */
    private fun onVipDialogConfirmed() {
        // Confirming the VIP dialog runs the VIP check again.
        UserDataManager.checkVip(this)
    }

    /**
     * 返回按钮点击事件的处理
     */
    private fun onBackClicked(view: View) {
        // Leaves with no extra action, behind the same download guard as system back.
        guardedExit {}
    }

    /**
     * 首页按钮点击事件的处理
     */
    private fun onHomeClicked(view: View) {
        // HomeActivity is started before this screen finishes, and only if the exit is not aborted
        // by the confirmation dialog.
        guardedExit {
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }

    /**
     * 选项按钮点击事件的处理
     */
    private fun onOptionClicked(view: View) {
        //显示选项菜单：删除、重新编辑
        showOptionMenu(view)
    }

    /**
     * 上传抖音按钮点击的事件处理
     */
    private fun uploadToDouyin() {
        // The tap is logged before the download-state check, so blocked taps are counted too.
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        // While a download is running, a toast is shown instead of starting another share.
        if (isDownloading) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            // startShare runs only after checkVip reports granted through its callback.
            UserDataManager.checkVip(
                this
            ) { granted: Boolean ->
                if (granted) {
                    // On completion, shareFile reads outputPath at that moment, which
                    // onDownloadChanged may have replaced with the record's path.
                    startShare(
                        videoUrl,
                        outputPath,
                        StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        ),
                        true
                    ) { shareFile(outputPath) }
                }
            }
        }
    }

    /**
     * 打开指定的外部应用
     */
    private fun openDouyinApp() {
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        try {
            val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            intent.component = ComponentName(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            intent.addCategory(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (ignored: Exception) {
            //应用未安装或无法启动
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /**
     * 通过文件共享分享作品
     */
    private fun openFileLocation() {
        // Logs the event, then hands outputPath to the system share flow through a file provider.
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        ShareHelper.shareFileViaProvider(this, outputPath)
    }

    /**
     * 打开指定的外部应用
     */
    private fun openOtherApp() {
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        try {
            val intent = Intent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            intent.component = ComponentName(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            intent.addCategory(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (ignored: Exception) {
            //应用未安装或无法启动
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
    }

    /**
     * 分享至平台的点击事件处理
     */
    private fun shareVideo() {
        // Same flow as uploadToDouyin, except that completion opens the share sheet through
        // openFileLocation.
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        if (isDownloading) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            UserDataManager.checkVip(
                this
            ) { granted: Boolean ->
                if (granted) {
                    startShare(
                        videoUrl,
                        outputPath,
                        StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        ),
                        true
                    ) { openFileLocation() }
                }
            }
        }
    }

    /**
     * 执行具体的文件分享逻辑
     *
     * @param path 作品、文件路径
     */
    private fun shareFile(path: String?) {
        // Throws if path is null; callers reach it only after a download step that returned early
        // for a null save path.
        DouyinShareHelper.shareVideo(this, path!!, true)
    }

    /**
     * 显示取消下载确认弹窗
     */
    private fun showCancelDownloadConfirm(action: () -> Unit) {
        // Each open of the confirmation is logged, even when an existing dialog is reused.
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // A new dialog is built only when there is none or the old one has been collected, so the
        // listeners are attached once per dialog instance.
        if (null == cancelDialogRef?.get()) {
            val cancelDialog = CommonConfirmDialog.newInstance(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
            // The passed action runs only on confirm; cancel only logs.
            cancelDialog.setConfirmListener {
                MTFPAnalyticsUtil.onEvent(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                )
                action()
            }
            cancelDialog.setCancelListener {
                MTFPAnalyticsUtil.onEvent(
                    StringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()
                    )
                )
            }
            cancelDialogRef = WeakReference(cancelDialog)
        }
        // Shows whichever dialog the reference holds, either the reused one or the one just built.
        cancelDialogRef?.get()?.show(supportFragmentManager, TAG4)
    }

    /**
     * 显示删除作品确认弹窗
     */
    private fun showDeleteConfirm() {
        val deleteDialog = CommonConfirmDialog.newInstance(
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ),
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
        deleteDialog.show(supportFragmentManager, TAG4)
        // Deletion starts only after confirmation.
        deleteDialog.setConfirmListener { deleteWork() }
    }

    /**
     * 下载中退出页面时的确认弹窗
     */
    private fun showBackConfirm(action: () -> Unit) {
        // Built once and reused while the weak reference still holds it; later calls keep the
        // action captured at creation.
        if (null == backDialogRef?.get()) {
            val exitDialog = CommonConfirmDialog.newInstance(
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ),
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                ),
                StringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()
                )
            )
            // The action is tied to the dialog's cancel button, so that button is what leaves the
            // screen; confirm leaves the user on the page.
            exitDialog.setCancelListener { action() }
            backDialogRef = WeakReference(exitDialog)
        }
        backDialogRef?.get()?.show(supportFragmentManager, TAG4)
    }

    /**
     * 根据作品id删除作品
     */
    private fun deleteWork() {
        // show and dismiss bracket the request on both the error and success paths.
        show()
        HttpNetworkManager.updateWorkStatus(
            workModel.id,
            object : ResultCallback<BaseEntity> {
                override fun onError(errCode: Int, msg: String, entity: BaseEntity?) {
                    dismiss()
                    ToastUtil.showToast(msg)
                }

                override fun onSuccess(baseEntity: BaseEntity) {
                    dismiss()
                    // The local cache entry is dropped only after the server confirms, and then
                    // the screen closes.
                    WorkCache.workCache.remove(workModel.id)
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    finish()
                }
            })
    }

    /**
     * 开始分享
     */
    private fun startShare(
        videoUrl: String,
        savePath: String?,
        eventName: String,
        isDouyin: Boolean = false,
        onDone: () -> Unit
    ) {
        // Unlocked users skip the template checks entirely. Otherwise template type 0 downloads
        // directly, type 4 offers a reward ad when ads are on, and every other type goes to
        // payment. eventName and isDouyin are used only on the ad path.
        if (vipUnlocked) {
            //如果VIP已解锁，下载目标视频
            requestStoragePermissionAndDownload(
                savePath,
                onDone,
                videoUrl
            )
            return
        }

        //VIP未解锁，根据模板类型处理
        when (workModel.videoTemplateType) {
            0 ->
                requestStoragePermissionAndDownload(
                    savePath,
                    onDone,
                    videoUrl
                )
            4 ->
                if (UserDataManager.isAdOpen) {
                    showRewardAd(
                        isDouyin,
                        eventName,
                        savePath,
                        onDone,
                        videoUrl
                    )
                } else {
                    // With ads switched off, a type-4 template falls back to payment, like every
                    // other locked template.
                    launchPayment()
                }
            else ->
                launchPayment()
        }
    }

    /**
     * 申请存储权限后下载视频；已下载成功时直接回调
     *
     * @param savePath 视频保存地址
     * @param onDone   视频可用后的回调
     * @param url      视频链接
     */
    private fun requestStoragePermissionAndDownload(
        savePath: String?,
        onDone: () -> Unit,
        url: String
    ) {
        // Requests the storage permission named by the decoded key; only the granted paths reach
        // download.
        XXPermissions.with(this)
            .permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    download()
                }

                // A denial that is not permanent does nothing; a permanent one offers the settings
                // page.
                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    if (never) {
                        val settingDialog = CommonConfirmDialog.newInstance(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )
                        settingDialog.show(
                            supportFragmentManager,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )
                        // If permission is granted on the settings page, the download continues as
                        // if the first request had succeeded.
                        settingDialog.setConfirmListener {
                            //跳转到权限设置页
                            XXPermissions.startPermissionActivity(
                                this@MergeResultActivity,
                                permissions,
                                object : OnPermissionPageCallback {
                                    override fun onGranted() {
                                        download()
                                    }

                                    override fun onDenied() {}
                                })
                        }
                    }
                }

                // Shared by both grant paths, so they behave the same.
                private fun download() {
                    // With no save path yet (no record and no temp path), nothing happens and
                    // onDone is not called.
                    if (null == savePath) {
                        return
                    }
                    // A file that is already saved is not downloaded again; the action runs at
                    // once.
                    if (isDownloadSuccess) {
                        onDone()
                        return
                    }
                    // onDone runs only from onComplete; progress and status reach the UI
                    // separately through the observed record.
                    VideoDownloadManager.getInstance()
                        .download(
                            url,
                            savePath,
                            0,
                            object : VideoDownloadManager.DownloadCallback {
                                override fun onComplete() {
                                    onDone()
                                }
                            })
                }
            })
    }

    /**
     * 启动支付流程
     */
    private fun launchPayment() {
        // The work id is sent as an upload parameter with payment type 4.
        val extra = HashMap<String, Any>()
        extra[StringDecoder.decode(byteArrayOf(), byteArrayOf())] = workModel.id
        PaymentLauncher.goPaymentActivity(
            this,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            payType = 4,
            uploadParam = extra
        )
    }

    /**
     * 显示广告弹窗
     */
    private fun showRewardAd(
        isDouyin: Boolean,
        eventName: String,
        savePath: String?,
        onDone: () -> Unit,
        url: String
    ) {
        // isDouyin is passed to the dialog; eventName is used only for the event logged below.
        val adDialog = RewardAdDialog.newInstance(
            workModel.videoTemplateId,
            workModel.videoTemplateType,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            isDouyin
        )
        MTFPAnalyticsUtil.onEvent(
            eventName,
            hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
            )
        )
        // The listener is set after show, so it is attached before any button in the dialog can be
        // pressed.
        adDialog.show(supportFragmentManager, TAG4)
        adDialog.setListener(object : RewardAdDialog.RewardAdListener {
            override fun onPay() {
                //开通VIP
                launchPayment()
            }

            // Loads and plays a full-screen reward ad, and downloads only once the reward is
            // granted.
            override fun onWatchAd() {
                //开始看全屏广告
                val reward = UnionAd.Reward(this@MergeResultActivity)
                // Covers the ad load; both onLoaded and onLoadFailed dismiss it.
                show()
                reward.loadAndShowReward(object : UnionAd.Reward.RewardCallback {
                    // Earning the reward runs the same permission and download path as unlocked
                    // users.
                    override fun onReward() {
                        requestStoragePermissionAndDownload(savePath, onDone, url)
                    }

                    override fun onLoaded() {
                        dismiss()
                    }

                    override fun onLoadFailed() {
                        dismiss()
                    }

                    // Skip, close and click events leave the screen unchanged.
                    override fun onSkip() {}
                    override fun onAdClose() {}
                    override fun onRewardVideoClicked() {}
                })
            }
        })
    }

    /**
     * 隐藏所有受管理的布局或者View
     */
    private fun hideManagedViews() {
        // Iteration visits every view added in onCreate, in insertion order.
        for (view in managedViews) {
            ViewUtils.setGone(view)
        }
    }

    /**
     * 判断是否已下载成功
     */
    private val isDownloadSuccess: Boolean
        get() = downloadStatus == 2

    /**
     * 判断下载任务是否进行中（状态为 1 或 4）
     */
    private val isDownloading: Boolean
        get() = (downloadStatus == 1 ||
                downloadStatus == 4)

    /**
     * 下载中先弹窗确认，否则直接执行操作并退出
     */
    private fun guardedExit(action: () -> Unit) {
        // isDownloading is true only for status 1 or 4; otherwise the exit happens right away.
        if (isDownloading) {
            //弹窗提示
            showBackConfirm { runAndFinish(action) }
        } else {
            runAndFinish(action)
        }
    }

    /**
     * 执行操作并退出
     */
    private fun runAndFinish(action: () -> Unit) {
        //未下载成功时提示
        if (!isDownloadSuccess) {
            // Leaving without a saved file shows a toast, but the exit still continues.
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        }
        // The action runs before finish, so HomeActivity is started from this still-running
        // activity.
        action()
        finish()
    }

    /**
     * 重新编辑视频模板，使用视频模板的信息，重新跳转到创建页面
     */
    private fun reEditTemplate() {
        // Covers the template request and is dismissed on both outcomes.
        show()
        HttpNetworkManager.getVideoTemplateDetail(workModel.videoTemplateId, object :
            ResultCallback<VideoTemplateDetailEntity> {
            override fun onSuccess(entity: VideoTemplateDetailEntity) {
                dismiss()
                // Builds a local template from the returned detail with the value 3.
                val template = VideoTemplateModel.fromDetail(
                    entity.data?.videoTemplate,
                    3
                )
                // A missing template goes through onError with code -1, so the user sees the same
                // toast path as a network failure.
                if (null == template) {
                    onError(-1, StringDecoder.decode(byteArrayOf(), byteArrayOf()), null)
                    return
                }
                // Stored records are updated with (3, -1) before the new template is inserted, and
                // only then is FaceDetailActivity opened.
                AppDatabaseManager.getInstance().getRemoteSource().updateStatus(3, -1)
                AppDatabaseManager.getInstance().getRemoteSource().insert(template)
                FaceDetailActivity.start(
                    this@MergeResultActivity,
                    3,
                    0
                )
            }

            override fun onError(errCode: Int, msg: String, entity: VideoTemplateDetailEntity?) {
                dismiss()
                ToastUtil.showToast(msg)
            }
        })
    }

    /**
     * 显示选项菜单
     *
     * @param anchor 显示锚点
     */
    private fun showOptionMenu(anchor: View) {
        // Whether playType is 0 is passed to the menu along with the delete and re-edit callbacks.
        val popWindow = WeakReference(
            MergeResultOptionPopWindow(
                this,
                workModel.playType == 0,
                object : MergeResultOptionPopWindow.OptionListener {
                    //删除
                    override fun onDelete() {
                        showDeleteConfirm()
                    }

                    //重编
                    override fun onCheck() {
                        reEditTemplate()
                    }
                })
        ).get()
        popWindow?.showAtAnchor(anchor)
    }

}

/**
 * 限制点击间隔的点击监听
 */
private class ThrottleClickListener(
    private val interval: Long,
    private val action: () -> Unit
) : View.OnClickListener {
    /**
     * Starting at 0 lets the first click always pass, since the current time far exceeds any
     * interval.
     */
    private var lastClickTime = 0L

    /**
     * Example with an interval of 800 ms: clicks at 1000, 1500 and 1800 ms run, are dropped, and
     * run. The last gap is exactly 800, and the comparison is inclusive.
     */
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        // Only accepted clicks move lastClickTime, so a burst of taps does not keep pushing the
        // window forward.
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            action()
        }
    }
}

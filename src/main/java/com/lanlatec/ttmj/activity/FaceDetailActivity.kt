/*
 * Shows a vertical pager of video templates, filtered by list type, tag and play type, and plays
 * the selected page with one shared video view that is moved into whichever page holder is
 * visible. Below it, a horizontal face list lets the user pick, add or delete a face, and the
 * chosen face's upload URL feeds the merge button. Pressing merge goes through goMakingActivity,
 * which routes by VIP status and template type to payment, a coin dialog, a reward-ad dialog or
 * submit. submit either starts a download (white package) or opens MakingActivity. Page changes
 * update currentPosition, which getCurrentTemplate, toggleLike and the analytics in onPause all
 * read, and in white package mode the face list is hidden and the button reflects the current
 * template's download record.
 */
package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.FaceDetailVideoAdapter
import com.lanlatec.ttmj.adapter.SelectFaceAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadVideoModel
import com.lanlatec.ttmj.db.model.FaceModel
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.dialog.BottomUseCoinDialog
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.RewardAdDialog
import com.lanlatec.ttmj.dialog.TakePictureTipsDialog
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.LoginLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.livedata.ConfigState
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.HttpCallback
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.VideoDownloadManager
import com.lanlatec.ttmj.network.entity.BaseEntity
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.LiveDataBus
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MediaScanner
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.TimeFormatUtil
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.videocache.ProxyCacheManager
import com.lanlatec.ttmj.view.CollectionTipsView
import com.lanlatec.ttmj.view.FaceVideoView
import com.lanlatec.ttmj.view.SlideTipsView
import app.image.loadWithOptions
import java.io.File
import java.lang.ref.WeakReference
import viewmodel.DownloadVideoViewModel
import viewmodel.FaceListViewModel
import viewmodel.VideoTemplateViewModel

/**
 * Receives progress, rendering-start and loading callbacks from the shared FaceVideoView;
 * refreshVideoItems registers this activity as the listener each time it rebinds the view.
 */
class FaceDetailActivity : BaseActivity(),
    FaceVideoView.ProgressListener,
    FaceVideoView.RenderingStartListener,
    FaceVideoView.LoadingListener {

    /**
     * Intent extras written by start; each is read once, on first access, and falls back to -1 (or
     * an empty name) when absent.
     */
    private val listType: Int by lazy {
        intent.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1)
    }
    private val position: Int by lazy {
        intent.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1)
    }
    private val tagId: Int by lazy {
        intent.getIntExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1)
    }
    private val tagName: String by lazy {
        intent.getStringExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * Face selection saved at long-press time, before the pressed item is highlighted, so
     * deleteFace can restore it after the delete.
     */
    internal var selectedFaceIndex: Int = -1
    /**
     * Index of the page being shown: -1 until the first template list arrives, then set from the
     * intent position or by onPageSelected.
     */
    internal var currentPosition: Int = -1
    private lateinit var templateAdapter: FaceDetailVideoAdapter
    internal lateinit var faceAdapter: SelectFaceAdapter
    private lateinit var videoPager: ViewPager2
    private lateinit var videoRecycler: RecyclerView
    private lateinit var faceRecycler: RecyclerView
    private lateinit var portraitImage: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvPlayName: TextView
    private lateinit var collectImage: ImageView
    private lateinit var collectView: CollectionTipsView
    private lateinit var featureContent: View
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingView: View
    /**
     * A single player reused for every page; refreshVideoItems detaches it and adds it to the
     * container of the visible holder.
     */
    private lateinit var basicVideoView: FaceVideoView

    private val templateViewModel: VideoTemplateViewModel by viewModels()
    private val faceViewModel: FaceListViewModel by viewModels()
    private val viewModel2: DownloadVideoViewModel by viewModels()
    /**
     * Fades the GIF cover from opaque to transparent over 300 ms once an uncached video starts
     * rendering.
     */
    private val alphaAnimation: AlphaAnimation by lazy {
        AlphaAnimation(1f, 0f).apply { duration = 300L }
    }
    /**
     * Reset on resume and on each new page, so onPause measures the time spent on the current
     * template.
     */
    private var pageStartTime: Long = 0
    /**
     * Upload URL of the selected face; when null or empty, onMergeClick asks for a photo instead
     * of merging.
     */
    private var uploadUrl: String? = null
    private var currentVideoViewHolder: FaceDetailVideoAdapter.FaceDetailVideoHolder? = null
    /**
     * Kept so the previous template's download observer can be removed before the next template is
     * observed.
     */
    private var templateDownloadState: LiveData<DownloadVideoModel>? = null
    internal var userCanBuyCoin = false
    private var isVip = false
    /**
     * Taken from the user record, or -1 when there is no user; it is read only for the expiry
     * dialog text.
     */
    private var vipDeadline = -1L

    internal lateinit var useToMerge: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_detail)
        val ivBack: View = findViewById(R.id.iv_back)
        ivBack.setOnClickListener { onBackPressed() }
        ViewUtils.expandTouchArea(ivBack, 10, 5)
        useToMerge = findViewById<Button>(R.id.bt_merge_face)
        // In white package mode the button asks for a permission and then calls goMakingActivity
        // with no upload URL; otherwise it needs a selected face first.
        if (UserDataManager.isWhitePackage) {
            useToMerge.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            // Clicks within 800 ms of the last accepted click are dropped, so a double tap cannot
            // start two flows.
            useToMerge.setOnThrottledClickListener(800L) { requestPermission { goMakingActivity() } }
        } else {
            useToMerge.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            useToMerge.setOnThrottledClickListener(800L) { onMergeClick() }
        }

        // The slide hint appears only once. The flag is stored before the hint is shown, and the
        // hint hides itself after 5 seconds.
        val isClickCollect = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        if (!isClickCollect) {
            MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
            val slideTip = findViewById<SlideTipsView>(R.id.slideTipsView)
            ViewUtils.setVisible(slideTip)
            slideTip.postDelayed({
                ViewUtils.setGone(slideTip)
            }, 5000)
        }

        collectImage = findViewById(R.id.iv_collect)
        collectImage.setOnThrottledClickListener(800L) {
            toggleLike(currentPosition)
        }
        ViewUtils.expandTouchArea(collectImage, 10, 5)
        collectView = findViewById(R.id.collectionTipsView)
        featureContent = findViewById(R.id.ll_feature)
        videoPager = findViewById(R.id.rv_video)
        templateAdapter = FaceDetailVideoAdapter()
        videoPager.setAdapter(templateAdapter)
        videoPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL)
        videoPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Tracks whether the selected page is the last one and whether the user is dragging;
            // both feed the end-of-list check in onPageScrolled.
            private var isBottom: Boolean = false
            private var stateIdle: Boolean = false

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Logger.debug(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + this@FaceDetailActivity.currentPosition + StringDecoder.decode(byteArrayOf(), byteArrayOf()) + state
                )
                // State 1 is ViewPager2.SCROLL_STATE_DRAGGING, so this flag is true only while a
                // finger is dragging.
                stateIdle = (state == 1)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Dragging further on the last page
                if (isBottom && stateIdle && positionOffsetPixels == 0) {
                    // On the last page there is no next page, so the pixel offset stays 0 while
                    // dragging. That condition logs the tag id and name and shows a toast.
                    MTFPAnalyticsUtil.onEvent(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagId,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagName
                        )
                    )
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                // Set before the early return, so re-selecting the same page still updates it.
                // Example: with 5 templates, only position 4 sets it to true.
                this.isBottom = (position == templateAdapter.data.size - 1)
                // Ignoring a repeated selection keeps the running video from restarting. On the
                // first list load currentPosition is set before setCurrentItem, so that case also
                // returns here, and the template observer refreshes the page itself.
                if (this@FaceDetailActivity.currentPosition == position) {
                    return
                }
                pageStartTime = System.currentTimeMillis()
                this@FaceDetailActivity.currentPosition = position
                refreshVideoItems(position)
            }
        })
        // ViewPager2 hosts its pages in an internal RecyclerView as its first child;
        // refreshVideoItems walks that view's children to find the visible holder.
        videoRecycler = videoPager.getChildAt(0) as RecyclerView
        faceRecycler = findViewById(R.id.rv_select_face)
        faceRecycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        if (UserDataManager.isWhitePackage) {
            ViewUtils.setGone(faceRecycler)
        }
        faceAdapter = SelectFaceAdapter()
        val addAvatar = layoutInflater.inflate(R.layout.item_select_face_header, faceRecycler, false)
        faceAdapter.addHeaderView(addAvatar)
        // -2 is WRAP_CONTENT for both dimensions, so the add-face header keeps its own size in the
        // horizontal list.
        faceAdapter.headerLayout?.layoutParams = RecyclerView.LayoutParams(-2, -2)
        faceAdapter.headerLayout?.setOnClickListener {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            showTipsDialog()
        }
        val noFaceAdd = layoutInflater.inflate(R.layout.item_select_face_empty, faceRecycler, false)
        // Shown when there are no faces; tapping it opens the same photo tips dialog as the
        // header.
        faceAdapter.setEmptyView(noFaceAdd)
        faceAdapter.emptyLayout?.setOnClickListener { showTipsDialog() }
        // Only taps on an item update uploadUrl here. selectStatus is used as the face index, and
        // an index outside the list leaves uploadUrl null.
        faceAdapter.setOnSelectChangedListener { selectStatus: Int, fromItem: Boolean ->
            if (fromItem) {
                MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()), selectStatus)
                val faceModel = faceAdapter.data.getOrNull(selectStatus)
                uploadUrl = faceModel?.uploadUrl
            }
        }
        val selectFaceAdapter = faceAdapter
        faceAdapter.setOnItemLongClickListener { _, _, position ->
            selectedFaceIndex = selectFaceAdapter.getSelectedPosition()
            selectFaceAdapter.setSelectedPosition(position)
            val showConfirmDialog = WeakReference(
                CommonConfirmDialog.newInstance(StringDecoder.decode(byteArrayOf(), byteArrayOf()), StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            ).get()
            if (showConfirmDialog != null) {
                showConfirmDialog.show(supportFragmentManager, TAG3)
                showConfirmDialog.setConfirmListener {
                    MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    // The delete runs only when the user confirms; the captured position is passed
                    // on so deleteFace can decide which selection to restore.
                    deleteFace(selectFaceAdapter.getItem(position), position)
                }
            }
            true
        }
        faceRecycler.setAdapter(faceAdapter)
        portraitImage = findViewById(R.id.iv_portrait)
        tvUserName = findViewById(R.id.tv_name)
        tvPlayName = findViewById(R.id.tv_template)
        progressBar = findViewById(R.id.progressBar)
        loadingView = findViewById(R.id.loadingView)
        basicVideoView = FaceVideoView(this)

        // Only templates that match the intent's list type and tag, with play type 1, are paged.
        // The starting page comes from the intent once and is clamped to 0 when it was -1; later
        // updates keep the current page.
        templateViewModel.observeVideoTemplates().observe(this) { templates ->
            templateAdapter.setNewInstance(templates.filter {
                it.listType == listType && it.tagId == tagId && it.playType == 1
            }.toMutableList())
            if (currentPosition < 0) currentPosition = this@FaceDetailActivity.position.coerceAtLeast(0)
            videoPager.setCurrentItem(currentPosition, false)
            // Posted so the pager has laid out its children before refreshVideoItems searches for
            // the holder bound to the page.
            videoPager.post {
                refreshVideoItems(currentPosition)
            }
        }
        faceViewModel.observeFaces().observe(this) { faceModels ->
            faceAdapter.setNewInstance(faceModels.toMutableList())
            // After each list update the upload URL is re-read from the selected position, so
            // adding or deleting a face changes what merge will use.
            val faceModel = faceAdapter.data.getOrNull(faceAdapter.getSelectedPosition())
            uploadUrl = faceModel?.uploadUrl
        }

        viewModel.observeUser().observe(this) {
            vipDeadline = it?.vipDeadline ?: -1L
            // VIP needs both the flag and a positive deadline; a null user counts as non-VIP and
            // unable to buy coins.
            isVip = it != null && it.isVip && it.vipDeadline > 0L
            userCanBuyCoin = it?.userCanBuyCoin ?: false
        }
        // Progress events from elsewhere: type 1 shows the progress UI and type 2 hides it. Type 3
        // hides it and shows an expiry dialog with the formatted VIP deadline, whose confirm
        // re-checks VIP. Any other type hides it and shows the event text as a toast.
        LiveDataBus.getInstance().getTypedLiveData(StringDecoder.decode(byteArrayOf(), byteArrayOf()), ConfigState::class.java)
            .observe(this) { response ->
                when (response.type) {
                    1 -> show()
                    2 -> dismiss()
                    3 -> {
                        dismiss()
                        val userDialog = CommonConfirmDialog.newInstance(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            "",
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + TimeFormatUtil.formatFullDate(vipDeadline)
                        )
                        userDialog.show(supportFragmentManager, TAG3)
                        userDialog.setConfirmListener {
                            UserDataManager.checkVip(this@FaceDetailActivity)
                        }
                    }
                    else -> {
                        dismiss()
                        ToastUtil.showToast(response.text)
                    }
                }
            }
    }

    internal fun onMergeClick() {
        // With no face picked yet, the user is sent to take a photo instead of merging.
        if (uploadUrl.isNullOrEmpty()) {
            showTipsDialog()
        } else {
            goMakingActivity(uploadUrl)
        }
    }

    private fun showTipsDialog() {
        TakePictureTipsDialog.show(supportFragmentManager) {
            goCameraActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player after the base class teardown.
        basicVideoView.onDestroy()
    }

    override fun getPageId(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Measures time since resume or the last page change and buckets it into up to 3 s, 3–10
        // s, and longer. Example: 4500 ms falls in the second bucket. Template id and type fall
        // back to -1 when no template is current.
        val duration = System.currentTimeMillis() - pageStartTime
        val timeLogic = when (duration) {
            in Int.MIN_VALUE..3000L -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            in 3001..10000L -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
            else -> StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to (getCurrentTemplate()?.id ?: -1),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to (getCurrentTemplate()?.type ?: -1),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to timeLogic
            )
        )
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        pageStartTime = System.currentTimeMillis()
    }

    override fun onRenderingStart(position: Int) {
        // Callbacks for a page that is no longer current are ignored, so a late start cannot hide
        // the covers of the page now shown.
        if (currentPosition == position) {
            preloadNextVideo()
            currentVideoViewHolder?.coverImage?.let { ViewUtils.setInvisible(it) }
            currentVideoViewHolder?.gifCover?.let {
                ViewUtils.setInvisible(it)
                // The fade runs only for uncached videos; for a cached video the cover is simply
                // hidden.
                if (!ProxyCacheManager.getInstance().isCached(templateAdapter.data[position].url)) {
                    it.startAnimation(alphaAnimation)
                }
            }
        }
    }

    override fun onLoadingChanged(isStart: Boolean) {
        // The spinner and the progress bar swap places, so only one of them shows at a time.
        if (isStart) {
            ViewUtils.setVisible(loadingView)
            ViewUtils.setGone(progressBar)
        } else {
            ViewUtils.setGone(loadingView)
            ViewUtils.setVisible(progressBar)
        }
    }

    override fun onProgressChanged(currentProgress: Int, totalProgress: Int) {
        progressBar.setProgress(currentProgress)
        progressBar.setMax(totalProgress)
    }

    /**
     * Binds the shared player to the holder of the given page and shows the covers on every other
     * visible holder. The info bar (portrait, names, like icon) is then refreshed from that page's
     * template.
     */
    private fun refreshVideoItems(position: Int) {
        fun adjustControlMargin(ivControlPlay: View) {
            val params = ivControlPlay.layoutParams as ViewGroup.MarginLayoutParams
            // Lifts the play control by half the feature panel's height so that it sits above the
            // panel.
            params.bottomMargin = featureContent.measuredHeight / 2
            ivControlPlay.layoutParams = params
        }

        fun bindTemplateInfo(model: VideoTemplateModel) {
            // Hands the shown template's URL to ProxyCacheManager, as preloadNextVideo does for
            // the pages that follow.
            ProxyCacheManager.getInstance().submitUrl(model.url)
            // An empty portrait URL hides the avatar rather than loading an image.
            if (model.uploaderPortraitUrl.isEmpty()) {
                ViewUtils.setGone(portraitImage)
            } else {
                ViewUtils.setVisible(portraitImage)
                portraitImage.loadWithOptions(model.uploaderPortraitUrl)
            }
            progressBar.setProgress(0)
            tvUserName.text = model.uploaderName
            tvPlayName.text = model.name
            collectImage.setImageResource(if (model.isLike) R.drawable.icon_feature_collected else R.drawable.icon_feature_collect)
        }

        Logger.debug(TAG3, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
        for (i in 0 until videoRecycler.childCount) {
            // Each page view carries its holder as its tag; only the holder bound to the selected
            // position receives the player.
            val holder = videoRecycler.getChildAt(i).tag as FaceDetailVideoAdapter.FaceDetailVideoHolder
            if (holder.bindPosition == position) {
                currentVideoViewHolder = holder
                val model = templateAdapter.data[position]
                val videoView = basicVideoView
                adjustControlMargin(videoView.ivControlPlay)
                videoView.bindLifecycle(this)
                videoView.setOnVideoProgressChangedListener(this)
                videoView.setOnVideoRenderingStartListener(this)
                videoView.setOnVideoLoadingListener(this)
                // The player is released and detached from its old container before the new URL
                // starts. Adding a view that still has a parent throws on Android.
                videoView.release()
                removeFromParent(videoView)
                videoView.startVideo(
                    model.url,
                    model.firstFrameUrl,
                    position = position,
                    isLooping = true
                )
                // Index 0 places the player beneath the container's other children.
                holder.videoContainer.addView(videoView, 0)
                videoView.startPlayback()
                bindTemplateInfo(model)
            } else {
                ViewUtils.setVisible(holder.coverImage)
                if (ProxyCacheManager.getInstance().isCached(templateAdapter.data[position].url)) {
                    ViewUtils.setInvisible(holder.gifCover)
                } else {
                    ViewUtils.setVisible(holder.gifCover)
                }
            }
        }
        // Only in white package mode does the merge button track the download state of the current
        // template.
        if (UserDataManager.isWhitePackage) {
            handleTemplateDownloadState()
        }
    }

    private fun handleTemplateDownloadState() {
        val template = getCurrentTemplate() ?: return

        fun updateMergeButton(isDownloaded: Boolean) {
            if (isDownloaded) {
                useToMerge.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                useToMerge.isEnabled = false
                useToMerge.setTextColor(ContextCompat.getColor(this, R.color.white))
                useToMerge.setBackgroundResource(R.drawable.drawable_feature_login_verify_button_bg)
            } else {
                useToMerge.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
                useToMerge.isEnabled = true
                useToMerge.setTextColor(ContextCompat.getColor(this, R.color.black))
                useToMerge.setBackgroundResource(R.drawable.drawable_feature_button_bg)
            }
        }

        templateDownloadState?.removeObservers(this)
        viewModel2.observeDownloadVideo(template.url, 1).also { templateDownloadState = it }
            .observe(this) { downloadVideoModel ->
                if (downloadVideoModel == null) {
                    updateMergeButton(false)
                    return@observe
                }

                // A finished record whose file is gone is dropped
                if (downloadVideoModel.status == 2 && !File(downloadVideoModel.path).exists()) {
                    // The database delete runs off the main thread; the button is reset without
                    // waiting for it.
                    Executors.executeWork {
                        AppDatabaseManager.getInstance().getDownloadVideoDao().delete(downloadVideoModel)
                    }
                    updateMergeButton(false)
                    return@observe
                }
                when (downloadVideoModel.status) {
                    -1 -> {
                        ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        dismiss()
                        updateMergeButton(false)
                    }

                    4, 1 -> {
                        updateMergeButton(false)
                    }

                    // Status 2 with an existing file disables the button and registers the file
                    // with the media scanner.
                    2 -> {
                        dismiss()
                        updateMergeButton(true)
                        MediaScanner.scanFileWithListener(downloadVideoModel.path, MediaScanner.ScanCallback(3))
                    }

                    else -> {
                        dismiss()
                        updateMergeButton(false)
                    }
                }
            }
    }

    private fun preloadNextVideo() {
        // Submits the current page and the next two to the cache, starting with the farthest.
        // Example: currentPosition 5 with 7 templates skips index 7 and submits 6, then 5.
        for (index in (currentPosition + 2) downTo currentPosition) {
            if (index <= templateAdapter.data.size - 1) {
                templateAdapter.data.getOrNull(index)?.let {
                    ProxyCacheManager.getInstance().submitUrl(it.url)
                }
            }
        }
    }

    private fun removeFromParent(view: View?) {
        (view?.parent as? FrameLayout)?.removeView(view)
    }

    internal fun submit(template: VideoTemplateModel, uploadUrl: String?) {
        // In white package mode the video is downloaded to a new temp file with type 1, the same
        // type handleTemplateDownloadState observes, so its record drives the button. Otherwise a
        // face URL is required and MakingActivity is opened.
        if (UserDataManager.isWhitePackage) {
            show(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            VideoDownloadManager.getInstance()
                .download(template.url, AppStorageUtils.newTempFilePath(), 1)
        } else {
            if (uploadUrl == null) return
            MakingActivity.goMakingActivity(
                this,
                uploadUrl,
                template.faceUrl,
                template.url,
                template.firstFrameUrl,
                template.type,
                template.id
            )
            // The face's operation time is updated on a worker thread after MakingActivity is
            // launched.
            Executors.executeWork {
                AppDatabaseManager.getInstance().getFaceDao()
                    .updateOperationTime(uploadUrl)
            }
        }
    }

    internal fun goPayment(template: VideoTemplateModel) {
        // Opens payment with payType 4 and the template id as the extra upload parameter.
        PaymentLauncher.goPaymentActivity(
            this,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            payType = 4,
            uploadParam = HashMap<String, Any>().apply {
                put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), template.id)
            }
        )
    }

    internal fun showBottomUseDialog(template: VideoTemplateModel, uploadUrl: String?) {
        // Reads the user from the local source synchronously, on the calling thread.
        val user = AppDatabaseManager.getInstance().getLocalSource().getUser()
        // A user counts as logged in only with a non-empty phone number.
        val isLogin = user?.phone?.isNotEmpty() ?: false
        // Coins count as enough unless compareTo reports the template's price as greater.
        val isCoinEnough = template.coinNumber.compareTo(user?.coinNumber) != 1
        // Users who are not logged in see the dialog as if they had enough coins; login is
        // requested only when they press use.
        val dialog = BottomUseCoinDialog.newInstance(template, if (isLogin) isCoinEnough else true)
        dialog.show(supportFragmentManager, TAG3)
        dialog.setOnUseCoinListener(object : BottomUseCoinDialog.UseCoinListener {
            override fun onPayClicked() {
                goPayment(template)
            }

            override fun onUseClicked() {
                // A running making task blocks use; checkLogin shows the tip or the dialog itself.
                if (checkLogin()) return
                if (isLogin) {
                    if (isCoinEnough) {
                        submit(template, uploadUrl)
                    } else {
                        goPayment(template)
                    }
                } else {
                    // After a successful login the dialog is rebuilt, so coins are checked against
                    // the logged-in user.
                    LoginLauncher.requestLogin(this@FaceDetailActivity, canGoBack = true, onResult = { success ->
                        if (success) showBottomUseDialog(template, uploadUrl)
                    })
                }
            }
        })
    }

    /**
     * The route is decided in order: the paid gate for non-VIP users, the running-task check, VIP
     * submit, reward ad for type 4, and direct submit otherwise.
     */
    internal fun goMakingActivity(uploadUrl: String? = null) {
        val template = getCurrentTemplate() ?: return

        // && binds tighter than ||, so the gate covers type 1, or type 4 while ads are off.
        // Example: a non-VIP user with type 4 and ads on skips the gate and reaches the reward ad.
        if (!isVip && (template.type == 1 || template.type == 4 && !UserDataManager.isAdOpen)) {
            // The coin dialog needs both the user's coin permission and a stored flag; otherwise
            // payment opens.
            if (userCanBuyCoin && MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                showBottomUseDialog(template, uploadUrl)
            } else {
                goPayment(template)
            }
            return
        }
        if (checkLogin()) return
        if (isVip) {
            submit(template, uploadUrl)
            return
        }
        // The user is non-VIP at this point, so type 1 has already gone to payment, and type 4
        // here means ads are on.
        if (template.type == 4) {
            val dialog = RewardAdDialog.newInstance(template.id, template.type)
            MTFPAnalyticsUtil.onEvent(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()), hashMapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to template.id,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to template.type
                )
            )
            dialog.show(supportFragmentManager, TAG3)
            dialog.setListener(RewardDialogListener(template, this, uploadUrl))
        } else if (template.type != 1) {
            submit(template, uploadUrl)
        }
    }

    private fun goCameraActivity() {
        try {
            // A null result means no face was taken; otherwise the selection moves to position 0
            // in a posted task, once the list can update.
            FaceCameraActivity.requestAndStart(this) { faceModel: FaceModel? ->
                if (faceModel == null) {
                    return@requestAndStart
                }
                faceRecycler.post {
                    faceAdapter.setSelectedPosition(0)
                }
            }
        } catch (e: Exception) {
            // A failure to start the camera is reported as a toast with the exception message.
            ToastUtil.showToast(e.message.toString())
        }
    }

    internal fun requestPermission(onGranted: () -> Unit) {
        XXPermissions.with(this)
            .permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The action runs only when every requested permission was granted; a partial
                    // grant does nothing.
                    if (all) {
                        onGranted()
                    }
                }
            })
    }

    internal fun toggleLike(position: Int) {
        val template = templateAdapter.data.getOrNull(position) ?: return
        // Requests the opposite of the current like state; the local flag changes only after the
        // server confirms.
        HttpNetworkManager.collectTemplate(template.id, !template.isLike, object : HttpCallback<BaseEntity> {
            override fun onFailure(code: Int, message: String, entity: BaseEntity?) {
                ToastUtil.showToast(message)
            }

            override fun onSuccess(entity: BaseEntity) {
                // The item is looked up again by position, so if the list no longer reaches that
                // index the update is skipped.
                templateAdapter.data.getOrNull(position)?.isLike = !template.isLike
                collectImage.setImageResource(if (template.isLike) R.drawable.icon_feature_collected else R.drawable.icon_feature_collect)
                MTFPAnalyticsUtil.onEvent(
                    if (template.isLike) StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    else StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    template.id
                )
                ToastUtil.showToast(
                    if (template.isLike) StringDecoder.decode(byteArrayOf(), byteArrayOf())
                    else StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            }
        })
    }

    private fun deleteFace(faceModel: FaceModel?, position: Int) {
        // Null means the long-pressed position had no item.
        if (faceModel == null) return
        Executors.executeWork {
            AppDatabaseManager.getInstance().getFaceDao().delete(faceModel)
            runOnUiThread {
                // Deleting the face that was selected before the long press falls back to position
                // 0; otherwise the earlier selection is restored. Example: with 2 selected,
                // deleting 4 restores 2, and deleting 2 selects 0.
                faceAdapter.setSelectedPosition(if (selectedFaceIndex == position) 0 else selectedFaceIndex)
            }
        }
    }

    /**
     * Null before the first template list arrives or when currentPosition lies past the end of the
     * list.
     */
    internal fun getCurrentTemplate(): VideoTemplateModel? = templateAdapter.data.getOrNull(this@FaceDetailActivity.currentPosition)

    /**
     * Returns true while a making task is running; the first time it points at the
     * collect button, afterwards it shows a dialog.
     */
    private fun checkLogin(): Boolean {
        if (mergeViewModel.isMerging()) {
            val isShowCollectTips = MmkvStore.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            if (!isShowCollectTips) {
                MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                ViewUtils.setVisible(collectView)
                collectView.attachTo(collectImage)
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
            } else {
                val dialog = CommonConfirmDialog.newInstance(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    ""
                )
                dialog.show(supportFragmentManager, TAG3)
                val weakDialog = WeakReference(dialog)
                // DialogFragment.show commits asynchronously, so the content is replaced in a
                // posted task. The weak reference lets the dialog be dropped if it goes away
                // first.
                handler.post {
                    val confirmDialog = weakDialog.get()
                    if (confirmDialog != null) {
                        val view = ImageView(this)
                        view.setImageResource(R.drawable.icon_making_job_alert)
                        val lp = ViewGroup.MarginLayoutParams(DisplayUtils.dpToPxInt(60), DisplayUtils.dpToPxInt(62))
                        lp.bottomMargin = DisplayUtils.dpToPxInt(20)
                        confirmDialog.replaceContent(view, lp)
                    }
                }
            }
            return true
        }
        return false
    }

    companion object {
        private val TAG3: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Defaults match the fallbacks of the lazy fields, so omitted arguments read the same as
         * absent extras.
         */
        fun start(
            context: Context,
            listType: Int,
            position: Int = -1,
            tagId: Int = -1,
            tagName: String = "",
        ) {
            val intent = Intent(context, FaceDetailActivity::class.java).apply {
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), listType)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), position)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), tagId)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), tagName)
            }
            ActivityLauncher.startActivity(context, intent)
        }
    }
}

/** Ignores clicks that come within [interval] ms of the previous one. */
private inline fun View.setOnThrottledClickListener(interval: Long, crossinline action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        // Example with an interval of 800: a click at 1000 ms runs, one at 1500 ms is dropped, and
        // one at 1900 ms runs. Only accepted clicks move lastClickTime.
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                action()
            }
        }
    })
}

/*
 * Shows a two-pane picker of face items, with a category list on the left and a four-column grid
 * of sectioned items on the right, then turns the chosen item into a merged video. The two lists
 * stay in step through scroll and selection listeners that share the one-shot ignoreScroll flag.
 * Picking an item enables the submit button, and goTransform flies the item image into the header
 * avatar, starts a 60-second progress countdown and calls submitModel. submitModel either merges
 * at once from the template extras or waits on the WorkManager job named by the intent's UUID.
 * mergeMagicFace then gets a job id from the server and observes mergeViewModel until a success
 * opens MergeResultActivity or a failure offers a retry.
 */
package com.lanlatec.ttmj.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.MagicFaceCategoryAdapter
import com.lanlatec.ttmj.adapter.MagicFaceSectionAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.model.MagicFaceSubmitModel
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.launcher.PaymentLauncher
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.facemerge.FaceMergeState
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.app.util.AppStorageUtils
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FlyAnimationHelper
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.MediaScanner
import com.lanlatec.app.util.MmkvStore
import com.lanlatec.app.util.SettingsLoader
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.app.util.WorkCache
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.ttmj.view.CircleImageView
import com.lanlatec.ttmj.view.CircleProgressBar
import com.lanlatec.ttmj.view.MultiStateView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import app.image.loadDefault
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

/**
 * 魔法脸
 *
 * 提交页面
 *
 */
class MagicFaceSubmitActivity : BaseActivity(), OnLoadMoreListener {

    //pageId
    override fun getPageId(): String {
        return ""
    }

    fun initData() {}

    /**
     * Page number for the list request. reloadList resets it to 1 and onLoadMore pre-increments
     * it, so the first load-more asks for page 2.
     */
    internal var page: Int = 1
    /**
     * One-shot flag that is set just before a programmatic scroll or category selection. The next
     * run of scrollToCategory or scrollToVisibleCategory clears it and returns early, so the move
     * it caused does not feed back into the other list.
     */
    private var ignoreScroll = false

    // 是否为魔法模板
    private val isFromTemplate by lazy {
         // Read lazily from the intent on first access. It is false when the intent or the extra
         // is absent.
         intent?.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)?:false
    }

    //是魔法模板的话，是否需要审核
    private val needAudit by lazy {
        // Only read together with isFromTemplate in submitModel: a template that needs no audit
        // merges directly, and every other case goes through the upload job.
        intent?.getBooleanExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)?:false
    }
    // 魔法模板数据类型
    private val templateModel by lazy {
        // Nullable, since launch passes a null model by default. When it is null, the direct-merge
        // branch of submitModel does nothing.
        intent?.getParcelableExtra<MagicFaceTemplateModel>(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    /**
     *  从其他界面跳转过来，必须传入可用的WorkJobId
     */
    private val workManagerJobId by lazy {
        // Cast to a non-null UUID on first access, so reading it throws when the extra is missing
        // or null. Only checkWorkStatus reads it.
        intent.getSerializableExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as UUID
    }

    private lateinit var container: FrameLayout
    private lateinit var stateView: MultiStateView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var categoryRecycler: RecyclerView
    private lateinit var sectionRecycler: RecyclerView
    private lateinit var selectTipsView: View
    private lateinit var portraitView: CircleImageView
    private lateinit var submitButton: Button
    private lateinit var progressBar: CircleProgressBar
    private lateinit var progressText: TextView
    private lateinit var prepareGroup: Group
    private lateinit var makingGroup: Group
    /**
     * Nullable because it is looked up inside the adapter's footer layout, which may not contain
     * the view.
     */
    private var slideTipsView: View? = null
    /**
     * Set when a merge request starts, and subtracted from the current time to log how many
     * milliseconds the merge took.
     */
    private var startTime: Long = 0;


    private var sectionAdapter: MagicFaceSectionAdapter? = null
    private var categoryAdapter: MagicFaceCategoryAdapter? = null
    /**
     * Adapter position of the checked item, or -1 when nothing is checked. It is stored as given,
     * even when no item exists at that position.
     */
    private var selectedIndex: Int = -1
    /**
     * Item whose merge is in flight. The retry button in showVideoErrorAlert submits it again.
     */
    private var pendingModel: MagicFaceSubmitModel? = null
    /**
     * Kept so that observeWork can detach its previous observer before it watches again.
     */
    private var workInfoLiveData: LiveData<WorkInfo>? = null
    /**
     * At most one timer exists at a time. stopCountDown sets it back to null, so the next
     * startCountDown builds a fresh one with the new duration.
     */
    private var countDownTimer: CountDownTimer? = null


    /**
     * Adapters, footer and listeners are all wired before startRefresh at the end, so the first
     * list response has adapters to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_face_submit)
        findViewById<View>(R.id.iv_back).apply {
            setOnClickListener {
                onBackPressed()
            }
            ViewUtils.expandTouchArea(this, 10, 5)
        }
        container = findViewById(R.id.fl_container)
        stateView = findViewById(R.id.multiStateView)
        // The retry button on the error state runs the full refresh, which also switches the state
        // view back to content.
        stateView.getView(MultiStateView.ViewState.ERROR)?.apply {
            findViewById<View>(R.id.bt_retry)?.setOnClickListener { startRefresh() }
        }

        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_020722))
        // Pull-to-refresh only reloads from page 1 and leaves the state view as it is.
        refreshLayout.setOnRefreshListener { reloadList() }

        categoryRecycler = findViewById(R.id.leftRecyclerView)
        categoryRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        categoryAdapter = MagicFaceCategoryAdapter().apply {
            // Only user clicks scroll the grid. Selection changes made in code arrive with isClick
            // false and are ignored here.
            setOnSelectChangedListener { itemIndex, isClick ->
                if (isClick) {
                    scrollToCategory(itemIndex)
                }
            }
        }
        categoryRecycler.adapter = categoryAdapter

        sectionRecycler = findViewById(R.id.rightRecyclerView)
        sectionAdapter = MagicFaceSectionAdapter().apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Tapping the item that is already checked does nothing, and header rows can
                    // never be selected.
                    if (selectedIndex == position) {
                        return
                    }
                    val currentModel: MagicFaceSubmitModel? = data.getOrNull(position)
                    if (currentModel?.isHeader == true) {
                        return
                    }
                    // Enables submit, stores a true flag in MmkvStore, hides the selection tip and
                    // checks the tapped item, in that order.
                    applySubmitStyle(true)
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                    ViewUtils.setGone(selectTipsView)
                    selectItem(position)
                }
            });
        };
        // Uses four columns, and a header row spans all of them. For example, a header at position
        // 0 fills its own row and the next four items share the row below it.
        sectionRecycler.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val currentModel = sectionAdapter?.data?.get(position)
                    return if (currentModel?.isHeader == true) {
                        (sectionRecycler.layoutManager as GridLayoutManager).spanCount
                    } else 1
                }
            }
        }
        sectionRecycler.setNestedScrollingEnabled(true);
        // Any scroll hides the footer's slide tip. Invisible rather than gone keeps the footer's
        // height.
        sectionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                slideTipsView?.let { ViewUtils.setInvisible(it) }
            }
        })
        // A second listener keeps the left category list pointing at the section shown at the top
        // of the grid.
        sectionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollToVisibleCategory()
            }
        })
        val footer =
            layoutInflater.inflate(R.layout.item_magic_face_submit_footer, sectionRecycler, false)
        sectionAdapter?.addFooterView(footer)
        // Makes the footer span the full width of the grid instead of one column.
        sectionAdapter?.footerLayout?.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        slideTipsView =
            sectionAdapter?.footerLayout?.findViewById<View>(R.id.tv_slide_tips)
        sectionRecycler.adapter = sectionAdapter

        // The tip is hidden only when the stored flag is true and debug mode is off, so debug
        // builds always show it.
        selectTipsView = findViewById<View>(R.id.tv_select_portrait_tips).apply {
            visibility = if (MmkvStore.getBoolean(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                ) && !SettingsLoader.debugEnabled
            ) View.GONE else View.VISIBLE
        }

        portraitView = findViewById(R.id.iv_select_portrait)
        submitButton = findViewById(R.id.bt_submit)
        // The listener gets the button, an 800 ms window and this activity.
        submitButton.setOnClickListener(
            DebouncedClickListener(
                submitButton,
                800L,
                this
            )
        )
        progressText = findViewById(R.id.tv_progress)

        progressBar = findViewById(R.id.progressBar)

        val reshootButton = findViewById<Button>(R.id.tv_reshoot)
        reshootButton.setOnClickListener(
            VideoRecordClickListener(
                reshootButton,
                800L,
                this
            )
        )

        prepareGroup = findViewById(R.id.group_prepare)
        makingGroup = findViewById(R.id.group_making)

        startRefresh()
    }

    /**
     * Back never leaves directly. It shows a confirm dialog, and only that dialog's cancel
     * listener exits through confirmExit.
     */
    override fun onBackPressed() {
        CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        ).apply {
            show(supportFragmentManager, LOG_TAG)
            setCancelListener {
                this@MagicFaceSubmitActivity.confirmExit()
            }
        }
    }

    /**
     * The timer is stopped so its ticks no longer touch views. cancelAllWork cancels every
     * WorkManager job of the app, not just the one watched here.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopCountDown()
        WorkManager.getInstance(this).cancelAllWork()
    }

    // 跳转到本Activity
    companion object {
        /**
         * Also used as the fragment tag for every dialog this activity shows.
         */
        private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Template entry point. It puts a true boolean and the possibly null template model into
         * the intent.
         */
        fun launch(activity: FragmentActivity, model: MagicFaceTemplateModel? = null) {
            val intent = Intent(activity, MagicFaceSubmitActivity::class.java).apply {
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model)
            }
            ActivityLauncher.startActivity(activity, intent)
        }

        /**
         * Entry point from video recording. It puts a false boolean and the job id, and forwards
         * the result code that this page sets to onResult.
         */
        fun goFromVideoRecord(
            activity: FragmentActivity,
            workJobId: UUID?,
            onResult: (Int) -> Unit
        ) {
            val intent = Intent(activity, MagicFaceSubmitActivity::class.java).apply {
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), false)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), workJobId)
            }
            ActivityLauncher.startActivity(
                activity,
                intent,
                callback = { resultCode, _ -> onResult(resultCode) }
            )
        }

        /**
         * Puts two true booleans and the job id. workManagerJobId is read only in checkWorkStatus,
         * and there it must not be null.
         */
        fun launchWithJob(activity: FragmentActivity, workJobId: UUID?) {
            val intent = Intent(activity, MagicFaceSubmitActivity::class.java).apply {
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), workJobId)
            }
            ActivityLauncher.startActivity(activity, intent)
        }
    }

    // The list's views, for NavigationCallback
    fun getStateView() = stateView
    fun getRefreshLayout() = refreshLayout
    fun getSectionAdapter() = sectionAdapter
    fun getCategoryAdapter() = categoryAdapter

    //确认返回（不跳转）
    private fun confirmExit() {
        // The result is set before super.onBackPressed so the caller sees 0. Calling super skips
        // this class's override, which would otherwise show the dialog again.
        setPageResult(0)
        super.onBackPressed()
    }

    //刷新
    private fun startRefresh() {
        // Forces the content state first, so the refresh spinner can be seen even when the page
        // was showing its error view.
        stateView.viewState = MultiStateView.ViewState.CONTENT
        reloadList()
        refreshLayout.isRefreshing = true
    }

    //重新加载列表
    private fun reloadList() {
        // The load-more listener is registered again after every reset to page 1.
        page = 1
        requestList(page)
        sectionAdapter?.loadMoreModule?.setOnLoadMoreListener(this);
    }

    //请求列表数据
    override fun onLoadMore() {
        // Pre-increment means page is already advanced when the request is sent, for example from
        // 1 to 2.
        requestList(++page)
    }

    //请求列表数据
    private fun requestList(page: Int) {
        // The response is handled by NavigationCallback, which receives the requested page number
        // and this activity.
        HttpNetworkManager.getMagicFaceList(NavigationCallback(page, this))
    }

    //分类“联动”，点击左侧菜单，右侧自动滚动对应的section
    private fun scrollToCategory(itemIndex: Int) {
        // Consumes the flag set by scrollToVisibleCategory, so a selection that scroll sync caused
        // does not scroll the grid back.
        if (ignoreScroll) {
            Logger.verbose(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            ignoreScroll = false
            return
        }
        Logger.verbose(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val categoryModel =
            (categoryAdapter?.data?.getOrNull(itemIndex)) ?: return
        // Finds the first grid entry whose categoryId matches the clicked category. For example,
        // if category 5 first appears at index 12, the grid scrolls so index 12 sits at the top
        // with offset 0. The return inside the inline forEachIndexed leaves the whole method after
        // the first match.
        sectionAdapter?.data?.forEachIndexed { headerIndex, it ->
            if (categoryModel.categoryId == (it as MagicFaceSubmitModel).categoryId) {
                ignoreScroll = true
                Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + headerIndex);
                // The safe cast succeeds because GridLayoutManager extends LinearLayoutManager.
                val rightLayoutManager =
                    sectionRecycler.layoutManager as? LinearLayoutManager
                        ?: return
                rightLayoutManager.scrollToPositionWithOffset(headerIndex, 0)
                return
            }
        }
    }


    //分类“联动”，当section滚动的时候，左侧菜单自动根据右侧对应的section
    private fun scrollToVisibleCategory() {
        // Consumes the flag set by scrollToCategory, so the scroll it started does not reselect a
        // category.
        if (ignoreScroll) {
            Logger.verbose(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            ignoreScroll = false
            return
        }
        Logger.verbose(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))

        val rightLayoutManager =
            sectionRecycler.layoutManager as? LinearLayoutManager
                ?: return
        // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible. getOrNull then
        // yields null and nothing changes.
        val firstVisible = rightLayoutManager.findFirstCompletelyVisibleItemPosition()

        // Selects the first category whose id matches the top visible entry. The flag is set first
        // so the selection change does not start another scroll.
        sectionAdapter?.data?.getOrNull(firstVisible)?.also {
            categoryAdapter?.data?.forEachIndexed { categoryIndex, categoryModel ->
                if ((it as MagicFaceSubmitModel).categoryId == categoryModel.categoryId) {
                    ignoreScroll = true
                    Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + categoryIndex);
                    categoryAdapter?.setSelectedPosition(categoryIndex)
                    return
                }
            }
        }
    }

    //item选择
    private fun selectItem(newIndex: Int) {
        // getOrNull skips indexes that are out of range, so selectItem(-1) only clears the old
        // check. Passing the current index checks the same item again. The full
        // notifyDataSetChanged redraws both the old and the new cell.
        sectionAdapter?.apply {
            data.getOrNull(selectedIndex)?.apply {
                itemIsChecked = false
            }
            data.getOrNull(newIndex)?.apply {
                itemIsChecked = true
            }
            notifyDataSetChanged()
            selectedIndex = newIndex
        }

    }

    //item点击动画，上半部分漂移动画，圆头像图片下载显示，1分钟倒计时
    private fun goTransform(position: Int) {
        // Disables submit before anything else. When a merge is already running, the busy dialog
        // is shown and the method stops here.
        applySubmitStyle(false)
        if (showBusyConfirm()) return
        // The item's view must be laid out at the moment. If it has scrolled off screen, the
        // method returns without animating or submitting.
        val holder =
            sectionRecycler.layoutManager?.findViewByPosition(position) ?: return
        val pic = holder.findViewById<ImageView>(R.id.iv_portrait) ?: return
        val model = sectionAdapter?.data?.getOrNull(position) ?: return
        val params = HashMap<String, Any?>().apply {
            put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 2)
            put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model.itemId)
            put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), model.itemName);
        }
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params)
        // A fresh CircleImageView showing the item image is animated from the grid cell to the
        // header avatar inside container. Its completion callback does the real work.
        val flyView = CircleImageView(this)
        pic.run {
            flyView.loadDefault(model.itemUrl)
            FlyAnimationHelper.startFlyAnimation(this, flyView, portraitView, container, 0.6f) {
                // Runs after the flight ends. It shows the image with a 2 dp border, starts the
                // countdown, records pendingModel and then submits, so a retry can find the model.
                portraitView.also {
                    it.loadDefault(model.itemUrl)
                    it.setBorderColor(Color.parseColor(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
                    it.borderWidth = 2.dpToPxInt()
                    it.setBorderOverlay(true)
                }
                showMakingProgress()
                pendingModel = model;
                submitModel(model)
            }
        }
    }

    /**
     * When isFromTemplate is true and needAudit is false, the merge runs at once from the
     * template's id, upload URL and music id. Every other combination, including a template that
     * needs audit, waits on the upload job. With a null templateModel the first branch starts
     * nothing, and the countdown keeps running.
     */
    private fun submitModel(model: MagicFaceSubmitModel) {
        if (isFromTemplate && !needAudit) {
            val templateModel = this.templateModel
            if (null != templateModel)
                mergeMagicFace(
                    templateModel.id,
                    templateModel.uploadUrl,
                    templateModel.musicId,
                    model.itemId,
                    model.categorySwapParts
                )
        } else {
            checkWorkStatus(model)
        }
    }

    /**
     * Enabled means black text on the feature background, and disabled means white text on the
     * login-verify background.
     */
    private fun applySubmitStyle(hasSelect: Boolean) {
        submitButton.setTextColor(
            ContextCompat.getColor(
                this,
                if (hasSelect) R.color.black else R.color.white
            )
        )
        submitButton.setBackgroundResource(
            if (hasSelect) R.drawable.drawable_feature_button_bg else R.drawable.drawable_feature_login_verify_button_bg
        )
        submitButton.isEnabled = hasSelect
    }

    //制作中
    private fun showMakingProgress(time: Long = 60000L) {
        ViewUtils.setGone(prepareGroup)
        ViewUtils.setVisible(makingGroup)
        portraitView.setBorderColor(0)
        startCountDown(time)
    }

    //开始倒计时
    private fun startCountDown(time: Long) {
        // An existing timer is reused with its original duration. start() then restarts it from
        // the beginning.
        if (null == countDownTimer) {
            countDownTimer = ProgressCountDownTimer(
                progressText,
                progressBar,
                time
            ) { stopCountDown() }
        }
        countDownTimer?.start()
    }

    //结束倒计时
    private fun stopCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    //再次查询状态
    private fun checkWorkStatus(model: MagicFaceSubmitModel) {
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        val uuid = workManagerJobId
        // getWorkInfoById returns a future, and get() waits for it on the calling thread.
        val workInfo = WorkManager.getInstance(this).getWorkInfoById(uuid).get()
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + workInfo)
        // Finished states are handled at once, and pending or running states move on to observing
        // the LiveData.
        when (workInfo.state) {
            WorkInfo.State.SUCCEEDED -> handleWorkSuccess(model, workInfo)
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> handleWorkFailure(workInfo)
            WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED -> observeWork(
                model,
                uuid
            )

            else -> {}
        }
    }

    /**
     * The observer is bound to this activity's lifecycle, so its callbacks stop once the activity
     * is destroyed.
     */
    private fun observeWork(model: MagicFaceSubmitModel, uuid: UUID) {
        // Only the latest selection waits for the upload, so one merge starts when it succeeds.
        workInfoLiveData?.removeObservers(this)
        workInfoLiveData = WorkManager.getInstance(this).getWorkInfoByIdLiveData(uuid).apply {
            observe(this@MagicFaceSubmitActivity) { onWorkChanged(model, it) }
        }
    }

    //workInfo状态
    private fun onWorkChanged(model: MagicFaceSubmitModel, workInfo: WorkInfo) {
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + workInfo)
        when (workInfo.state) {
            WorkInfo.State.SUCCEEDED -> handleWorkSuccess(model, workInfo)
            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> handleWorkFailure(workInfo)
            else -> {}
        }
    }

    //保存画廊
    private fun saveToGallery(path: String?) {
        // Copies the file to a new temp path and hands that path to MediaScanner, so the copy
        // rather than the original is scanned.
        val targetPath = AppStorageUtils.newTempFilePath()
        FileUtils.copy(path, targetPath)
        MediaScanner.scanFileWithListener(
            targetPath,
            MediaScanner.ScanCallback(3)
        )
    }

    //上传信息成功
    private fun handleWorkSuccess(model: MagicFaceSubmitModel, workInfo: WorkInfo) {
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + workInfo)
        // The two integer ids fall back to 0 when absent. The upload URL is asserted non-null, so
        // its absence throws here.
        val templateId =
            workInfo.outputData.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
        val uploadUrl =
            workInfo.outputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))!!
        val musicId = workInfo.outputData.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), 0)
        // Reached with isFromTemplate only when the template needed audit, and in that case the
        // output file is also saved before merging.
        if (isFromTemplate) {
            saveToGallery(workInfo.outputData.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())))
        }
        mergeMagicFace(templateId, uploadUrl, musicId, model.itemId, model.categorySwapParts)
    }

    //上传信息出错
    private fun handleWorkFailure(workInfo: WorkInfo) {
        // The failure dialog's confirm listener closes the whole activity.
        Logger.error(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + workInfo)
        CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            ""
        ).apply {
            show(supportFragmentManager, LOG_TAG)
            setConfirmListener { this@MagicFaceSubmitActivity.finish() }
        }
    }

    //开始合成
    private fun mergeMagicFace(
        templateId: Int,
        uploadUrl: String,
        musicId: Int,
        itemId: Int,
        categorySwapParts: String
    ) {
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Timing starts here, and both the error log and onMergeJobChanged report elapsed
        // milliseconds since this point.
        startTime = System.currentTimeMillis()
        HttpNetworkManager.requestMergeFace(
            templateId,
            uploadUrl,
            musicId,
            itemId,
            categorySwapParts,
            object : ResultCallback<Int> {
                // The returned Int is the merge job id. An upload action runs on Executors while
                // startMergeJob begins observing that job.
                override fun onSuccess(data: Int) {
                    dismiss()
                    Executors.executeWork(MergeMagicFaceUploadAction(
                        this@MagicFaceSubmitActivity,
                        uploadUrl
                    ))
                    startMergeJob(uploadUrl, data)
                }

                override fun onError(code: Int, message: String, data: Int?) {
                    dismiss()
                    // Code 400008 opens the payment screen and puts the page back into the prepare
                    // state with the same item checked and submit enabled. Any other code shows
                    // the retry alert.
                    if (code == 400008) {
                        PaymentLauncher.goPaymentActivity(
                            this@MagicFaceSubmitActivity,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )
                        stopCountDown()
                        ViewUtils.setGone(makingGroup)
                        ViewUtils.setVisible(prepareGroup)
                        selectItem(selectedIndex)
                        applySubmitStyle(true)
                    } else {
                        showVideoErrorAlert()
                    }
                    Logger.error(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime)
                    )
                }
            })
    }

    //开始视频合成任务
    private fun startMergeJob(uploadUrl: String, jobId: Int) {
        // Each call adds an observer for this job with the activity as lifecycle owner.
        mergeViewModel.mergeFace(uploadUrl, jobId)
            .observe(this) { onMergeJobChanged(it) }
    }

    //视频合成状态
    private fun onMergeJobChanged(mergeModel: FaceMergeState) {
        Logger.debug(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + mergeModel)
        // Only status 2 and status -1 are acted on. Any other status is ignored, so the observer
        // keeps waiting for the next update.
        when (mergeModel.status) {
            2 -> {
                //【成功】
                Logger.error(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))
                // The task status is cancelled before the result data is read and the result page
                // opens.
                MergeFaceManager.getInstance().cancelTaskStatus(mergeModel.taskId)
                val videoUrl = mergeModel.videoUrl
                val filePath = mergeModel.sourcePath
                val workId = mergeModel.workId
                val workModel = mergeModel.model
                navigateToResult(videoUrl, filePath, workId, workModel)
            }

            -1 -> {
                //【失败】
                Logger.error(LOG_TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + (System.currentTimeMillis() - startTime))
                Logger.error(LOG_TAG, mergeModel.errorMessage)
                // The error alert is skipped while the dialog held by confirmDialogRef is showing,
                // so two alerts are not stacked.
                val countDownDialog = confirmDialogRef?.get()
                if (!(null != countDownDialog && countDownDialog.dialog?.isShowing == true)
                ) {
                    showVideoErrorAlert()
                }
            }
        }
    }

    //视频合成错误提示框
    private fun showVideoErrorAlert() {
        // Confirm resubmits pendingModel without starting a new animation. Cancel clears the
        // selection, restores the placeholder avatar and disables submit.
        val dialog = CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        ).apply {
            show(supportFragmentManager, LOG_TAG)
            setConfirmListener {
                pendingModel?.let { submitModel(it) }
            }
            setCancelListener {
                selectItem(-1)
                portraitView.setImageResource(R.drawable.icon_magic_face_submit_select_portrait)
                applySubmitStyle(false)
            }
        }
        // The content swap is posted to run on a later main-loop pass, after show has queued the
        // dialog. The weak reference means nothing happens if the dialog is gone by then. The icon
        // is 83 by 62 dp with a 20 dp bottom margin.
        val viewRef = WeakReference(dialog)
        handler.post() {
            viewRef.get()?.apply {
                val imageView = ImageView(this@MagicFaceSubmitActivity)
                imageView.setImageResource(R.drawable.icon_audit_video_error_alert)
                val lp = ViewGroup.MarginLayoutParams(
                    83.dpToPxInt(),
                    62.dpToPxInt()
                ).apply {
                    bottomMargin = 20.dpToPxInt()
                }
                replaceContent(imageView, lp)
            }
        }
    }

    //跳转结果页
    private fun navigateToResult(videoUrl: String, file: String, workId: Int, model: WorkModel?) {
        // The model is cached under workId through a SoftReference, so the cache can release it
        // under memory pressure.
        WorkCache.workCache.put(workId, SoftReference<WorkModel>(model))

        MergeResultActivity.start(
            this,
            workId,
            videoUrl,
            file,
            model,
            0,
        )
        // After the result page opens, this page resets to the prepare state with nothing selected
        // and submit disabled.
        stopCountDown()
        ViewUtils.setGone(makingGroup)
        ViewUtils.setVisible(prepareGroup)
        selectItem(-1)
        applySubmitStyle(false)
    }

    //当流程进行中点击新的头像
    private fun showBusyConfirm(): Boolean {
        // Returns true while mergeViewModel reports a merge in progress, which makes goTransform
        // stop. The dialog's confirm listener resets the portrait, and the icon swap is posted in
        // the same way as in showVideoErrorAlert.
        if (mergeViewModel.isMerging()) {
            val dialog = CommonConfirmDialog.newInstance(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                ""
            ).apply {
                show(supportFragmentManager, LOG_TAG)
                setConfirmListener {
                    onResetPortrait()
                }
            }
            val viewRef = WeakReference(dialog)
            handler.post() {
                showBusyIcon(viewRef)
            }
            return true
        }
        return false
    }

    //点击确定
    private fun onResetPortrait() {
        // Same reset as the error alert's cancel: no selection, placeholder avatar and disabled
        // submit.
        selectItem(-1)
        portraitView.setImageResource(R.drawable.icon_magic_face_submit_select_portrait)
        applySubmitStyle(false)
    }

    /**
     * Does nothing if the dialog has already been collected. Otherwise it puts a 60 by 62 dp icon
     * with a 20 dp bottom margin in place of the dialog content.
     */
    private fun showBusyIcon(dialog: WeakReference<CommonConfirmDialog>) {
        dialog.get()?.apply {
            val imageView = ImageView(this@MagicFaceSubmitActivity)
            imageView.setImageResource(R.drawable.icon_making_job_alert)
            val lp = ViewGroup.MarginLayoutParams(
                60.dpToPxInt(),
                62.dpToPxInt()
            ).apply {
                bottomMargin = 20.dpToPxInt()
            }
            replaceContent(imageView, lp)
        }
    }

    /**
     * interval is the total duration, and ticks arrive every 1000 ms. Progress climbs from 0
     * toward 90 and never reaches 100.
     */
    private class ProgressCountDownTimer(
        private val tvProgress: TextView,
        private val progressBar: CircleProgressBar,
        private val interval: Long,
        private val listener: (() -> Unit)? = null
    ) :
        CountDownTimer(interval, 1000) {
        override fun onFinish() {
            // The bar ends at 90, and listener is stopCountDown, which clears the field so the
            // next countdown builds a fresh timer.
            progressBar.setProgress(90)
            tvProgress.text = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            listener?.invoke()
        }

        override fun onTick(millisUntilFinished: Long) {
            // With interval 60000 and 45000 ms left, the progress is 90 - 0.75 * 90 = 22.5, which
            // shows as "22%". With 55000 ms left it is 7.5, which is padded to "07%".
            val progressNum =
                90 - millisUntilFinished / interval.toFloat() * 90
            Logger.verbose(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + progressNum
            )
            val currentNum = progressNum.toInt()
            progressBar.setProgress(currentNum)
            if (progressNum < 10) {
                tvProgress.text = "0$currentNum%"
            } else {
                tvProgress.text = "$currentNum%"
            }
        }
    }

    // Submit button (DebouncedClickListener): make the selected portrait
    internal fun transformAt(position: Int) = goTransform(position)

    /**
     * Returns -1 when nothing is checked.
     */
    internal fun getSelectedIndex(): Int = selectedIndex
}

/**
 * File-private helper that converts dp to whole pixels through DisplayUtils, used for the avatar
 * border and the dialog icon sizes.
 */
private fun Int.dpToPxInt(): Int = DisplayUtils.dpToPxInt(this)

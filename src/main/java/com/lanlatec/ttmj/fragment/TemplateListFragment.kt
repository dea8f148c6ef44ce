/*
 * Shows one tag's video templates in a two-column staggered grid, fetched from HttpNetworkManager
 * in pages of 20 and cached through AppDatabaseManager. Control runs through the shared page
 * field: loadData and pull-to-refresh call reload, which resets page to 1 and requests it, while
 * onLoadMore pre-increments page and requests the next one. The response callback either replaces
 * or appends the adapter data, then tells the load-more module whether more pages exist. Scroll
 * listeners start and stop animated thumbnails near the top, toggle adapter selection, report
 * reaching the end, and hide or show the home activity's coin view. onResume and onPause bracket a
 * timed analytics visit that reports a duration bucket and how deep the list was scrolled.
 */
package com.lanlatec.ttmj.fragment

import android.graphics.drawable.Animatable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.FaceDetailActivity
import com.lanlatec.ttmj.activity.HomeActivity
import com.lanlatec.ttmj.adapter.TemplateListAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.UserModel
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.launcher.UrlRouter
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.VideoTemplateEntity
import com.lanlatec.app.util.ClickThrottle
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.view.BottomReachedListener
import com.lanlatec.ttmj.view.LoadMoreView
import com.lanlatec.ttmj.view.MultiStateView
import listener.ItemClickListener
import listener.LoadMoreListener
import viewmodel.UserViewModel

/**
 * 模板列表页面
 */
class TemplateListFragment : BaseLayoutFragment(), LoadMoreListener, ItemClickListener {

    companion object {
        /**
         * Tag passed to Logger in the page-load success handler.
         */
        private val LOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * Packs tagId, tagName and position into the arguments bundle; the tagId and tagName
         * lazies below read the first two back under the same decoded keys.
         */
        fun newInstance(tagId: Int, tagName: String, position: Int): TemplateListFragment {
            val fragment = TemplateListFragment()
            val bundle = Bundle()
            val key = StringDecoder.decode(byteArrayOf(), byteArrayOf())
            bundle.putInt(key, tagId)
            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), tagName)
            bundle.putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), position)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Resolved once, on first access; falls back to "" when there are no arguments or no entry for
     * the key.
     */
    private val tagName: String by lazy {
        arguments?.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: ""
    }
    /**
     * Falls back to -1 when arguments or the entry are missing; that value is then passed
     * unchanged to the network request and the database calls.
     */
    private val tagId: Int by lazy {
        arguments?.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1) ?: -1
    }

    private var multiStateView: MultiStateView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: TemplateListAdapter? = null
    /**
     * Set when a response says there is no next page; it gates the bottom-reached analytics event.
     */
    private var reachedEnd: Boolean = false // 是否已经触底(是否加载完最后一页)
    private var layoutManager: StaggeredGridLayoutManager? = null

    /**
     * Stamped in onResume and subtracted in onPause to get the visit length in milliseconds.
     */
    private var resumeTime = 0L // 进入页面的时间
    /**
     * Allocated on the first onPause with one slot per span, then reused on later pauses.
     */
    private var lastVisiblePositions: IntArray? = null // 最后可见item数组
    private var lastVisiblePosition: Int = 0 // 最后可见item的位置
    /**
     * Shared page counter: onLoadMore increments it before requesting, and onError rolls it back,
     * so a failed page is asked for again on the next load-more.
     */
    private var page = 1
    private val viewModel: UserViewModel by viewModels()


    /**
     * Slides the coin view in from 60dp to the right while fading alpha from 0.6 to 1 over 500 ms;
     * fillAfter holds the end state, and the one lazy instance is reused on every start.
     */
    private val appearAnimation by lazy {
        val scaleAnim = AnimationSet(true).apply {
            duration = 500
            addAnimation(TranslateAnimation(DisplayUtils.dpToPxInt(60).toFloat(), 0F, 0F, 0F))
            addAnimation(AlphaAnimation(0.6F, 1F))
            interpolator = DecelerateInterpolator()
            fillAfter = true
        }
        scaleAnim
    }

    /**
     * Mirror of appearAnimation, shorter at 200 ms and accelerating; fillAfter keeps the view
     * offset and dimmed until appearAnimation runs.
     */
    private val disappearAnimation by lazy {
        val scaleAnim = AnimationSet(true).apply {
            duration = 200
            addAnimation(TranslateAnimation(0F, DisplayUtils.dpToPxInt(60).toFloat(), 0F, 0F))
            addAnimation(AlphaAnimation(1F, 0.6F))
            interpolator = AccelerateInterpolator()
            fillAfter = true
        }
        scaleAnim
    }

    /**
     * Collapses per-span positions into the deepest one, e.g. [7, 8] gives 8; reads index 0 first,
     * so the array needs at least one element.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }

    /**
     * 重试按钮点击事件
     */
    private fun onRetryClick(view: View) {
        // 重试加载数据
        loadData()
    }

    /**
     * 下拉刷新
     */
    private fun onRefresh() {
        // 处理刷新逻辑
        reload()
    }

    /**
     * VIP状态变更回调
     * @param user 用户信息
     */
    private fun onVipStateChanged(user: UserModel?) {
        // 如果当前用户已经是VIP，则列表不再展示广告
        adapter?.adHidden = user != null && user.isVip && user.vipDeadline > 0L
    }

    /**
     * 重新加载
     */
    private fun reload() {
        // Resets the shared counter first so the next onLoadMore asks for page 2.
        page = 1
        loadPage(1)
        // This is the only place the fragment registers itself as load-more listener, so paging
        // starts after the first reload.
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
    }

    /**
     * 按页加载
     */
    private fun loadPage(page: Int) {
        val pageSize = 20
        HttpNetworkManager.getVideoTemplateList(
            tagId,
            page,
            pageSize,
            object : ResultCallback<VideoTemplateEntity> {
                override fun onSuccess(result: VideoTemplateEntity) {
                    // 开始组装数据
                    val itemList: MutableList<VideoTemplateModel> = mutableListOf()
                    // Entries for which fromList returns null are skipped, so itemList can be
                    // shorter than the server list.
                    result.data?.videoTemplateList?.forEach { item ->
                        val itemModel =
                            VideoTemplateModel.fromList(item, 1) ?: return@forEach
                        itemList.add(itemModel)
                    }
                    Logger.debug(
                        LOG_TAG, StringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()
                        ) + tagId + StringDecoder.decode(byteArrayOf(), byteArrayOf()) +
                                itemList.size
                    )
                    // 如果是第一页，且列表为空，则直接展示空状态
                    if (itemList.isEmpty() && page <= 1) {
                        multiStateView?.viewState = MultiStateView.ViewState.EMPTY
                    } else {
                        multiStateView?.viewState = MultiStateView.ViewState.CONTENT
                        // 设置数据
                        if (page == 1) {
                            // For page 1 the tag's cached status is updated before the list is
                            // replaced wholesale; later pages append instead.
                            AppDatabaseManager.getInstance().getRemoteSource()
                                .updateStatus(1, tagId)
                            adapter?.setList(itemList)
                        } else {
                            adapter?.addData(itemList)
                        }
                        // 缓存返回的所有数据
                        AppDatabaseManager.getInstance().getRemoteSource()
                            .insertAll(itemList)
                    }
                    // A missing data block counts the same as a false flag: both mark the end and
                    // call loadMoreEnd(false), which keeps the end-of-list view shown rather than
                    // hiding it.
                    if (result.data?.isHasNextPage == true) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                    } else {
                        reachedEnd = true
                        adapter?.loadMoreModule?.loadMoreEnd(false)
                    }
                    // 关闭刷新loading
                    refreshLayout?.isRefreshing = false
                }

                override fun onError(
                    code: Int,
                    message: String,
                    result: VideoTemplateEntity?
                ) {
                    // Only a failed first page switches to the error state with its retry button;
                    // failed later pages keep the content and show the load-more failure view.
                    if (page == 1) {
                        multiStateView?.viewState = MultiStateView.ViewState.ERROR
                    }
                    // Example: onLoadMore moves page from 2 to 3, the request fails, the field
                    // returns to 2, and the next load-more asks for 3 again. A failed page 1
                    // leaves it at 0 until reload resets it.
                    this@TemplateListFragment.page = page - 1
                    adapter?.loadMoreModule?.loadMoreFail()
                    // 关闭刷新loading
                    refreshLayout?.isRefreshing = false
                }
            })
    }

    override fun onLoadMore() {
        // Pre-increment, so the field already holds the requested page while the request runs.
        loadPage(++page)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clicks arriving before the throttle interval has elapsed are dropped.
        if (!ClickThrottle.isIntervalElapsed()) {
            return
        }
        // An out-of-range position yields null and the click is ignored.
        val item =
            (this.adapter?.data?.getOrNull(position) as VideoTemplateModel?) ?: return
        // playType 1 items open FaceDetailActivity with the index among playType-1 items only,
        // e.g. data [A(1), B(2), C(1)] with C clicked at position 2 passes 1; other types are
        // routed by the item's jump protocol.
        if (item.playType == 1) {
            FaceDetailActivity.start(
                requireContext(),
                1,
                (this.adapter?.data?.filter {
                    (it as VideoTemplateModel).playType == 1
                }?.indexOf(item)) ?: position,
                tagId,
                tagName
            )
        } else {
            UrlRouter.route(requireActivity(), item.jumpProtocolType, item.jumpProtocolUrl)
        }
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Sized by the span count, or 2 when there is no layout manager.
        if (lastVisiblePositions == null) {
            lastVisiblePositions = IntArray(layoutManager?.spanCount ?: 2)
        }
        layoutManager?.findLastVisibleItemPositions(lastVisiblePositions)
        // The deepest visible index is reported plus one, e.g. last positions [11, 12] report 13.
        lastVisiblePosition = findMax(lastVisiblePositions!!)
        val eventId: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        // Milliseconds since the last onResume.
        val playDuration: Long = System.currentTimeMillis() - resumeTime
        val keyDuration: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        var timeLabel: String
        // Inclusive buckets in whole milliseconds: up to 10 s, 10 to 30 s, 30 to 60 s, then
        // one-minute steps to 5 min, then anything longer; e.g. 45,000 ms falls in the third
        // bucket.
        timeLabel = when (playDuration) {
            in Int.MIN_VALUE..10_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 10_001L..30_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 30_001L..60_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 60_001..120_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 120_001..180_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 180_001..240_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            in 240_001..300_000L -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }

            else -> {
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            }
        }
        mutableMapOf<String, Any>(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagId,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagName,
            StringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            ) to (lastVisiblePosition + 1),
            keyDuration to timeLabel
        ).let {
            // Copied into a HashMap to match the onEvent parameter type.
            MTFPAnalyticsUtil.onEvent(eventId, HashMap<String, Any?>(it))
        }
    }

    override fun onResume() {
        super.onResume()
        // 页面埋点
        MTFPAnalyticsUtil.onPageBegin(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Start time for the duration computed in onPause.
        resumeTime = System.currentTimeMillis()
    }

    override fun initView(contentView: View) {
        // 状态视图
        val multiStateView = contentView.findViewById<MultiStateView>(R.id.multiStateView)
        val errorView = multiStateView.getView(MultiStateView.ViewState.ERROR)
        // The retry button calls loadData, which shows content and reloads from page 1.
        errorView?.findViewById<View>(R.id.bt_retry)?.setOnClickListener(::onRetryClick)
        this.multiStateView = multiStateView

        // 下拉刷新视图
        val swipeRefreshLayout = contentView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.color_020722
            )
        )
        swipeRefreshLayout.setOnRefreshListener(::onRefresh)
        refreshLayout = swipeRefreshLayout

        // With GAP_HANDLING_NONE the layout manager does not shift items between columns on its
        // own; the idle scroll listener below calls invalidateSpanAssignments instead.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            // 禁用间隙填充
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }
        adapter = TemplateListAdapter().apply {
            setOnItemClickListener(this@TemplateListFragment)
            // 设置自定义加载视图
            loadMoreModule.loadMoreView = LoadMoreView()
        }
        // 列表视图
        recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@TemplateListFragment.adapter
            layoutManager = this@TemplateListFragment.layoutManager
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            itemAnimator?.changeDuration = 0L // 禁用 ItemAnimator 的动画
        }
        // 停止滚动时重新分配span
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // When idle, span assignments are recomputed and selection is turned off;
                // selectionEnabled is true only while settling after a fling, and false while
                // dragging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    (rv.layoutManager as? StaggeredGridLayoutManager)?.invalidateSpanAssignments()
                    this@TemplateListFragment.adapter?.selectionEnabled = false
                } else {
                    this@TemplateListFragment.adapter?.selectionEnabled = newState == RecyclerView.SCROLL_STATE_SETTLING
                }
            }
        })
        recyclerView?.addOnScrollListener(object : BottomReachedListener() {
            override fun onBottomReached() {
                // Sends an event each time onBottomReached is called, but only after the last page
                // has loaded.
                if (reachedEnd) {
                    mutableMapOf<String, Any>(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to tagName,
                    ).let {
                        MTFPAnalyticsUtil.onEvent(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()), HashMap<String, Any?>(it),
                        )
                    }
                }
            }
        })
        // 动画效果
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
                // Takes the first completely visible item per span; if any span has none
                // (NO_POSITION, e.g. an item taller than the viewport), it falls back to the first
                // partly visible items.
                var firstVisiblePositions =
                    IntArray(layoutManager?.spanCount ?: 2) // 第一个完整显示的item
                layoutManager?.findFirstCompletelyVisibleItemPositions(firstVisiblePositions)
                if (firstVisiblePositions.contains(RecyclerView.NO_POSITION)) {
                    firstVisiblePositions =
                        IntArray(layoutManager?.spanCount ?: 2) // 第一个完整显示的item
                    layoutManager?.findFirstVisibleItemPositions(firstVisiblePositions)
                }
                // Proceeds when either of the first two columns has a position.
                if (firstVisiblePositions[0] >= 0 || firstVisiblePositions[1] >= 0) {
                    adapter?.visiblePositions = firstVisiblePositions
                    // Scans ten positions around the first column's item; e.g. first items [6, 7]
                    // scan 1 to 10, start 6 and 7 when not dragging, and stop the rest. Negative
                    // indices are skipped.
                    for (i in firstVisiblePositions[0] - 5 until firstVisiblePositions[0] + 5) {
                        if (i < 0) {
                            continue
                        }
                        if (firstVisiblePositions.contains(i) && newState != RecyclerView.SCROLL_STATE_DRAGGING
                        ) {
                            // 拖动时不播放动画
                            findAnimatable(i)?.start()
                        } else {
                            findAnimatable(i)?.stop()
                        }
                    }
                }
            }

            // Repeats the onScrollStateChanged logic on each scroll step, reading rv.scrollState
            // since no new state is passed.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                var firstVisiblePositions =
                    IntArray(layoutManager?.spanCount ?: 2) // 第一个完整显示的item
                layoutManager?.findFirstCompletelyVisibleItemPositions(firstVisiblePositions)
                if (firstVisiblePositions.contains(RecyclerView.NO_POSITION)) {
                    firstVisiblePositions =
                        IntArray(layoutManager?.spanCount ?: 2) // 第一个完整显示的item
                    layoutManager?.findFirstVisibleItemPositions(firstVisiblePositions)
                }
                if (firstVisiblePositions[0] >= 0 || firstVisiblePositions[1] >= 0) {
                    adapter?.visiblePositions = firstVisiblePositions
                    for (i in firstVisiblePositions[0] - 5 until firstVisiblePositions[0] + 5) {
                        if (i < 0) {
                            continue
                        }
                        if (firstVisiblePositions.contains(i) && rv.scrollState != RecyclerView.SCROLL_STATE_DRAGGING
                        ) {
                            // 拖动时不播放动画
                            findAnimatable(i)?.start()
                        } else {
                            findAnimatable(i)?.stop()
                        }
                    }
                }
            }

            // Returns null when the position has no laid-out view; otherwise the thumbnail
            // drawable if it is Animatable, or else the top layer of a LayerDrawable if that layer
            // is Animatable.
            private fun findAnimatable(position: Int): Animatable? {
                val findViewByPosition = layoutManager?.findViewByPosition(position)
                findViewByPosition?.findViewById<ImageView>(R.id.iv_template)?.drawable?.let {
                    if (it is Animatable) {
                        return it
                    } else if (it is LayerDrawable) {
                        it.getDrawable(it.numberOfLayers - 1)?.let { layer ->
                            if (layer is Animatable) {
                                return layer
                            }
                        }
                    }
                }
                return null
            }

        })
        // 金币控件
        var parentScrollState = 0
        // Both locals are captured by the listener and its delayed runnable and shared between
        // them; coinsAble tracks whether the coin view is shown.
        var coinsAble = true
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                parentScrollState = newState
                val parentScroll = (requireActivity() as? HomeActivity)?.coinTargetView
                // 0 is the idle state. The 800 ms delayed check re-reads the shared state, so the
                // view reappears only if scrolling has not resumed and it is still hidden.
                if (newState == 0) {
                    if (!coinsAble && parentScroll != null) {
                        parentScroll.postDelayed({
                            if (parentScrollState == 0 && !coinsAble) {// 再次确保界面不在滚动中
                                coinsAble = true
                                parentScroll.startAnimation(appearAnimation)
                            }
                        }, 800)
                    }
                } else {
                    // Any non-idle state hides the view once; coinsAble stops the animation from
                    // replaying on each state change.
                    if (coinsAble) {
                        coinsAble = false
                        parentScroll?.startAnimation(disappearAnimation)
                    }
                }
            }
        })
        // 观察vip信息
        viewModel.observeUser().observe(this, this::onVipStateChanged)
    }

    /**
     * Shows content, starts the page-1 reload, and turns the spinner on; the request callback
     * turns it off on success or failure.
     */
    override fun loadData() {
        // 显示内容
        multiStateView?.viewState = MultiStateView.ViewState.CONTENT
        reload()
        refreshLayout?.isRefreshing = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_list
    }
}

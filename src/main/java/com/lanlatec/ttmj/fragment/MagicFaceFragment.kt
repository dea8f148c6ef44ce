/*
 * Shows a banner above a three-column grid of the user's saved magic face templates, read from the
 * database and filtered to those whose video file still exists. From the grid a template is opened
 * in the recording screen, and a new one can be recorded from the floating button or the
 * empty-state button. A manage mode switches the adapter to multi-select and shows a delete
 * button; confirming the dialog removes the selected rows on a worker thread. On each resume,
 * templates with state 0 are sent for an audit check, and any non-zero status returned is written
 * back to the database. Every button goes through the same 800 ms per-view click throttle.
 */
package com.lanlatec.ttmj.fragment

import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.FaceVideoRecordActivity
import com.lanlatec.ttmj.adapter.GuideBannerAdapter
import com.lanlatec.ttmj.adapter.MultiSelectAdapter
import com.lanlatec.ttmj.adapter.TemplateMagicFaceAdapter
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.MenuItem
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.MagicFaceMultiAuditResultEntity
import com.lanlatec.app.util.ClickThrottle
import com.lanlatec.app.util.DisplayUtils
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.MultiStateView
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.indicator.IndicatorView
import java.io.File

class MagicFaceFragment : BaseLayoutFragment() {
    companion object {
        /**
         * Tag under which the delete confirmation dialog is added to the host activity's fragment
         * manager.
         */
        private val DIALOG_TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Packs position, title and type into the arguments bundle, so the values survive when the
         * system recreates the fragment.
         */
        fun newInstance(position: Int, title: String, type: Int): MagicFaceFragment {
            val fragment = MagicFaceFragment()
            val bundle = Bundle()
            bundle.putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), position)
            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), title)
            bundle.putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var scrollView: NestedScrollView? = null
    //Banner轮播
    private var bannerPager: BannerViewPager<MenuItem>? = null
    /**
     * One fixed banner entry with a local drawable, handed to the banner in initView.
     */
    private val bannerItems: ArrayList<MenuItem> = arrayListOf(
        MenuItem(
            R.drawable.icon_magic_face_banner1,
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    )

    private var indicatorView: IndicatorView? = null
    //多状态视图
    private var multiStateView: MultiStateView? = null

    //内容布局
    private var recyclerView: RecyclerView? = null
    //滑动提示
    private var slideTips: View? = null
    //模板标题
    private var templateTitle: TextView? = null

    /**
     * Created in initView and null before it runs; the scroll listener, click handlers, manage
     * mode and deletion all read it.
     */
    private var adapter: TemplateMagicFaceAdapter? = null

    //管理按钮，退出管理按钮
    private var manageButton: View? = null
    /**
     * Shown only in manage mode, where it takes the place of manageButton.
     */
    private var quitManageButton: View? = null

    /**
     * Floating button that starts a new recording. It is hidden with an animation while the list
     * scrolls, shown again 500 ms after scrolling stops, and made invisible on entering manage
     * mode.
     */
    private var makingExpandView: View? = null

    //删除按钮
    private var deleteButton: TextView? = null

    override fun getLayoutId(): Int =
        R.layout.fragment_magic_face

    /**
     * Clearing the reference makes the null-safe banner calls in onPause and onResume do nothing
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerPager = null
    }

    override fun onPause() {
        bannerPager?.H0()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        bannerPager?.F0()

        // 使用Executors工具类来管理后台任务
        Executors.executeWork {
            // The database read runs inside executeWork, off the main thread; only templates with
            // state 0 are requested.
            val templates = AppDatabaseManager.getInstance().getMagicFaceTemplateDao().getByUuidAndState(0)
            // With nothing pending, no network request is made.
            if (templates.isEmpty()) {
                return@executeWork
            }
            // Each id is followed by the separator, so the string ends with one. For example, ids
            // 3 and 7 give 3, separator, 7, separator.
            val sb = StringBuilder()
            for (template in templates) {
                sb.append(template.id).append(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
            HttpNetworkManager.getMagicFaceMultiAudit(
                sb.toString(),
                object : ResultCallback<MagicFaceMultiAuditResultEntity> {
                    override fun onSuccess(data: MagicFaceMultiAuditResultEntity) {
                        // The write-back is moved onto a worker too, since database writes must
                        // stay off the main thread whatever thread the callback uses.
                        Executors.executeWork {
                            for (audit in data.data?.videoAuditStatusList.orEmpty()) {
                                // A status of 0 is skipped, so only rows whose status changed are
                                // rewritten.
                                if (audit.auditStatus == 0) {
                                    continue
                                }
                                // The current row is loaded, its state is set to the returned
                                // status, and the same object is passed to insert. If the row no
                                // longer exists, continue moves on to the next status without
                                // writing.
                                AppDatabaseManager.getInstance().getMagicFaceTemplateDao().insert(
                                    AppDatabaseManager.getInstance().getMagicFaceTemplateDao().findById(audit.id)?.apply {
                                        state = audit.auditStatus
                                    } ?: continue
                                )
                            }
                        }
                    }

                    // Errors are ignored, so those rows stay at state 0 and are sent again on the
                    // next onResume.
                    override fun onError(
                        errorCode: Int,
                        msg: String,
                        data: MagicFaceMultiAuditResultEntity?
                    ) {
                        // 空实现
                    }
                })
        }
    }

    /**
     * The order of steps matters: recyclerView must exist before the adapter inflates its footer
     * into it, the adapter must exist before the buttons that read it are used, and
     * observeTemplates runs last so the first emission finds the adapter and multiStateView ready.
     */
    override fun initView(root: View) {
        scrollView = root.findViewById(R.id.scrollView)
        indicatorView = root.findViewById<IndicatorView?>(R.id.guide_indicator)
        //banner轮播
        this.bannerPager = root.findViewById<BannerViewPager<MenuItem>>(R.id.guide_banner)
        // Rounded corners come from the outline provider plus clipToOutline, which clips the
        // banner to the 6 dp rounded rectangle.
        bannerPager?.also {
            it.outlineProvider = RoundOutlineProvider()
            it.clipToOutline = true
            it.setAdapter(GuideBannerAdapter())
            it.registerLifecycleObserver(lifecycle)
            it.setIndicatorView(indicatorView)
            it.e0(DisplayUtils.dpToPxInt(5))
            it.setIndicatorMargin(
                DisplayUtils.dpToPxInt(5),
                DisplayUtils.dpToPxInt(3),
                DisplayUtils.dpToPxInt(3),
                DisplayUtils.dpToPxInt(5)
            )
            it.f0(DisplayUtils.dpToPxInt(3))
            it.d0(
                ContextCompat.getColor(requireContext(), R.color.color_989CAB),
                ContextCompat.getColor(requireContext(), R.color.white)
            )
            it.m(bannerItems)
        }

        // Wires the button inside the error view and the one inside the empty view; if either view
        // or button is missing, nothing is attached.
        multiStateView = root.findViewById<MultiStateView>(R.id.multiStateView)
            .apply {
                getView(MultiStateView.ViewState.ERROR)?.run {
                    // 加载失败的操作，重新加载
                    this.findViewById<View>(R.id.bt_retry)?.also {
                        it.setOnClickListener(RetryClickListener(it, 800L, this@MagicFaceFragment))
                    }
                }
                getView(MultiStateView.ViewState.EMPTY)?.run {
                    // 没有数据显示，合成换脸
                    this.findViewById<View>(R.id.bt_merge_face)?.also {
                        // From the empty state, this button starts a new recording, the same as
                        // the floating button.
                        it.setOnClickListener(MergeFaceClickListener(it, 800L, this@MagicFaceFragment))
                    }
                }
            }

        recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.isNestedScrollingEnabled = true
            // Shared by the listener and the delayed runnable below, so the runnable can tell
            // whether scrolling started again during the 500 ms wait.
            var scrollState = 0
            // 滚动状态变化监听器
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // 滚动状态发生变化时调用
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    Logger.verbose(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + newState
                    )
                    // 更新滚动状态
                    scrollState = newState
                    // 判断是否停止滚动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Logger.debug(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )

                        // 延迟恢复按钮显示
                        if (makingExpandView?.visibility == View.INVISIBLE) {
                            // Example: scrolling stops at t=0 and the runnable is queued for
                            // t=500. If the user drags again at t=300, scrollState is no longer
                            // idle at t=500 and nothing happens; the next stop queues a new
                            // runnable. The second visibility check keeps an earlier runnable from
                            // replaying the animation once the button is already showing.
                            makingExpandView?.postDelayed({
                                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                    if (makingExpandView?.visibility == View.INVISIBLE) {
                                        // 此时才显示按钮
                                        makingExpandView?.startAnimation(appearAnimation)
                                        makingExpandView?.setVisible()
                                    }
                                }
                            }, 500)
                        }
                    } else {
                        // Any non-idle state (dragging or settling) hides the button, but only if
                        // it is visible, so the disappear animation runs once per scroll.
                        Logger.debug(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )

                        // 只在按钮可见时才隐藏
                        if (makingExpandView?.visibility == View.VISIBLE) {
                            // 隐藏向上展开按钮
                            makingExpandView?.startAnimation(disappearAnimation)
                            makingExpandView?.setInvisible()
                        }
                    }
                }

                // 每次 RecyclerView 滚动时调用
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    Logger.debug(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + dy
                    )
                    // The tip depends only on the item count, checked on each scroll callback.
                    // With 13 items (more than four full rows of 3) it is shown; with 12 or fewer
                    // it is hidden.
                    val dataSize: Int = adapter?.data?.size ?: 0
                    if (dataSize > 12) {
                        // 数据超过12条显示提示
                        slideTips?.setVisible()
                        return
                    }
                    // 提示配置，当数据少的时候不显示提示
                    slideTips?.setInvisible()
                }
            })
        }

        // The footer is inflated with recyclerView as its parent so its XML layout params resolve,
        // but it is not attached. Its params are then replaced with RecyclerView.LayoutParams of
        // full width and wrapped height.
        this.adapter = TemplateMagicFaceAdapter().apply {
            addFooterView(
                this@MagicFaceFragment.layoutInflater.inflate(
                    R.layout.item_magic_face_footer,
                    this@MagicFaceFragment.recyclerView,
                    false
                )
            )
            footerLayout?.run {
                this.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // The slide tip lives in the footer, so it appears below the last row.
            slideTips = footerLayout?.findViewById(R.id.tv_slide_tips)
            setOnTemplateClick {
                //列表item的点击事件
                onTemplateClick(it)
            }
            // The delete button is enabled and pink only while at least one item is selected;
            // otherwise it is grey and disabled.
            setOnSelectChanged { type, index, isSelected ->
                if (selectedPositions.isEmpty()) {
                    deleteButton?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_5F6685
                        )
                    )
                    deleteButton?.isEnabled = false
                } else {
                    deleteButton?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_FF33D6
                        )
                    )
                    deleteButton?.isEnabled = true
                }
            }
        }
        recyclerView?.adapter = this.adapter

        templateTitle = root.findViewById(R.id.tv_template)
        manageButton = root.findViewById<View>(R.id.ll_manage).also {
            it.setOnClickListener(ManageClickListener(it, 800L, this@MagicFaceFragment))
        }
        quitManageButton = root.findViewById<View>(R.id.tv_quit_manage).also {
            it.setOnClickListener(QuitManageClickListener(it, 800L, this@MagicFaceFragment))
        }
        makingExpandView = root.findViewById<View>(R.id.ll_making_expand).also {
            it.setOnClickListener(MakingExpandClickListener(it, 800L, this@MagicFaceFragment))
        }
        deleteButton = root.findViewById<TextView>(R.id.tv_delete).also {
            it.setOnClickListener(DeleteClickListener(it, 800L, this@MagicFaceFragment))
        }
        // 使用LiveData观察者模式
        observeTemplates()
    }

    /**
     * When the recording screen reports back, templates are observed again so the list is
     * refreshed.
     */
    private fun goMakingMagicFace() {
        requireActivity().apply {
            FaceVideoRecordActivity.startWithCallback(this) {
                observeTemplates()
            }
        }
    }

    /**
     * 列表item的点击事件
     */
    private fun onTemplateClick(position: Int) {
        // A shared interval gate drops clicks that come too soon after the previous one.
        if (ClickThrottle.isIntervalElapsed()) {
            adapter?.data?.also { list ->
                list.getOrNull(position)?.also { template ->
                    if (File(template.videoPath).exists()) {
                        // The template's video file still exists, so the recording screen opens
                        // with it. If the file is gone, a toast is shown and the list is redrawn.
                        requireActivity().apply {
                            FaceVideoRecordActivity.startWithCallback(this, true, template)
                        }
                    } else {
                        //文件已删除，提示并刷新列表
                        ToastUtil.showToast(
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        )
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so callbacks stop when the view is destroyed; it must only be
     * called while a view exists. Rows whose video file is gone are dropped from the grid, but the
     * title counts every row. Example: 5 rows with 2 files deleted show 3 items under a count of
     * 5.
     */
    private fun observeTemplates() {
        //templateDao() 获取 LiveData<List<MagicFaceTemplateModel>> 类型
        AppDatabaseManager.getInstance().getMagicFaceTemplateDao()
            .observeByUuidAndState()
            .observe(viewLifecycleOwner) { list ->
                //LiveData 自动在主线程回调
                val existing = list.filter { File(it.videoPath).exists() }
                // EMPTY is chosen whenever no file exists, even if rows remain in the database.
                if (existing.isEmpty()) {
                    multiStateView?.viewState = MultiStateView.ViewState.EMPTY
                } else {
                    multiStateView?.viewState = MultiStateView.ViewState.CONTENT
                }
                adapter?.setList(existing.toList())
                templateTitle?.text =
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + list.size + ")"
            }
    }

    /**
     * The dialog is shown only when a host activity is available. On confirm, the deletion runs
     * first so it captures the current selection before leaving manage mode switches the adapter
     * back to click mode.
     */
    private fun showDeleteDialog() {
        CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        ).apply {
            this@MagicFaceFragment.getHostActivity()?.let {
                show(it.supportFragmentManager, DIALOG_TAG)
            }
            setConfirmListener {
                deleteSelectedTemplates()
                setManageMode(false)
            }
        }
    }

    /**
     * Selected positions index into a copy of the adapter list taken on the main thread, so the
     * worker deletes the templates that were on screen when delete was confirmed. Positions past
     * the end of the list are skipped.
     */
    private fun deleteSelectedTemplates() {
        // Taken on the main thread: the selection and list change there once the dialog closes
        val positions = adapter?.selectedPositions
        val data = adapter?.data?.toList()
        Executors.executeWork {
            positions?.forEach { position ->
                data?.getOrNull(position)?.let { template ->
                    // 删除数据库记录
                    AppDatabaseManager.getInstance().getMagicFaceTemplateDao().delete(template)
                }
            }
        }
    }

    /**
     * 设置管理模式（true管理状态）
     */
    private fun setManageMode(isManageMode: Boolean) {
        // Entering manage mode clears any old selection. The expand button becomes invisible
        // rather than gone, so the layout keeps its space.
        if (isManageMode) {
            // 切换为多选模式
            adapter?.setSelectMode(MultiSelectAdapter.SelectMode.MULTI_SELECT)
            adapter?.clearSelection()

            quitManageButton?.setVisible()
            manageButton?.setGone()
            deleteButton?.setVisible()
            makingExpandView?.setInvisible()
        } else {
            // Leaving manage mode restores click mode and swaps every button's visibility back.
            adapter?.setSelectMode(MultiSelectAdapter.SelectMode.CLICK)
            quitManageButton?.setGone()
            manageButton?.setVisible()
            deleteButton?.setGone()
            makingExpandView?.setVisible()
        }
    }

    override fun loadData() {
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Lazy, so it is built on first use, once a context is available for the dp conversion. It
     * fades in over 200 ms while rising from 80 dp below its resting place, slowing at the end.
     */
    private val appearAnimation by lazy {
        AnimationSet(true).apply {
            duration = 200
            // 同时添加透明度和位移动画
            addAnimation(AlphaAnimation(0f, 1f))
            addAnimation(TranslateAnimation(0f, 0f, DisplayUtils.dpToPxInt(80).toFloat(), 0f))
            interpolator = DecelerateInterpolator()
        }
    }

    /**
     * The mirror of appearAnimation: it fades out while dropping 80 dp and speeds up as it goes,
     * so the hidden button leaves downward.
     */
    private val disappearAnimation by lazy {
        AnimationSet(true).apply {
            duration = 200
            // 同时添加透明度和位移动画
            addAnimation(AlphaAnimation(1f, 0f))
            addAnimation(TranslateAnimation(0f, 0f, 0f, DisplayUtils.dpToPxInt(80).toFloat()))
            interpolator = AccelerateInterpolator()
        }
    }

    /**
     * Throttle shared by all the listeners below: the time of the last accepted click is stored on
     * the view. A click passes if more than throttleTime ms have passed or the view is Checkable.
     * With 800 ms, clicks at 1000 and 1500 give only the first; a click at 1900 passes, because
     * the stored time stays 1000 and 900 > 800.
     */
    private class ManageClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            // Manage mode starts only when the adapter holds at least one template.
            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                //可选的数据 不小于1条 才可以进入管理模式
                if (fragment.adapter?.data.orEmpty().isNotEmpty()) {
                    fragment.setManageMode(true)
                }
            }
        }
    }

    private class QuitManageClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        /**
         * Leaves manage mode through the same throttle.
         */
        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                fragment.setManageMode(false)
            }
        }
    }

    private class MakingExpandClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        /**
         * Starts a new recording from the floating button.
         */
        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                fragment.goMakingMagicFace()
            }
        }
    }

    private class DeleteClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        /**
         * Asks for confirmation before any template is deleted.
         */
        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                fragment.showDeleteDialog()
            }
        }
    }

    private class RetryClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                fragment.loadData()
            }
        }
    }

    private class MergeFaceClickListener(
        private val target: View,
        private val throttleTime: Long,
        private val fragment: MagicFaceFragment
    ) : View.OnClickListener {

        /**
         * Starts a new recording from the empty state.
         */
        override fun onClick(view: View) {
            val current = System.currentTimeMillis()
            val lastTime = target.getClickTime()

            if (current - lastTime > throttleTime || target is Checkable) {
                target.setClickTime(current)
                fragment.goMakingMagicFace()
            }
        }
    }

    /**
     * The outline covers the view's full current width and height with a 6 dp corner radius, so it
     * follows the banner's size.
     */
    private class RoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(
                0,
                0,
                view.width,
                view.height,
                DisplayUtils.dpToPxInt(6).toFloat()
            )
        }
    }
}

/**
 * Private to this file; these helpers pass straight through to ViewUtils so the fragment's
 * visibility calls stay short.
 */
private fun View.setVisible() = ViewUtils.setVisible(this)
private fun View.setInvisible() = ViewUtils.setInvisible(this)
private fun View.setGone() = ViewUtils.setGone(this)

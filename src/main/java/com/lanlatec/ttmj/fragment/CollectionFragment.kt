/*
 * Shows the user's liked video templates as a paged three-column grid, fetched from the server 20
 * per page and mirrored into the local database. loadData resets paging to page 1, shows the
 * loading state, requests the page and registers the fragment as the adapter's load-more listener.
 * Each later request goes through onLoadMore. Every request gets its own TemplateLoadCallback,
 * which writes back into the fragment's currentPage, state view and adapter. Page 1 replaces the
 * list and later pages append to it. Tapping a cell opens FaceDetailActivity at that position,
 * subject to a click throttle.
 */
package com.lanlatec.ttmj.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.FaceDetailActivity
import com.lanlatec.ttmj.adapter.CollectionAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.VideoTemplateEntity
import com.lanlatec.app.util.ClickThrottle
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.view.MultiStateView
import listener.ItemClickListener
import listener.LoadMoreListener

class CollectionFragment : BaseLayoutFragment(), LoadMoreListener, ItemClickListener {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun newInstance(): CollectionFragment {
            return CollectionFragment()
        }
    }

    private var multiStateView: MultiStateView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Lazy, so the adapter and its click listener are created on first use, whether from initView
     * or a callback. The same instance then serves every page load.
     */
    private val collectionAdapter by lazy {
        CollectionAdapter().apply {
            setOnItemClickListener(this@CollectionFragment)
        }
    }
    /**
     * Last page requested. onLoadMore pre-increments it, and a failed request rolls it back so the
     * next load-more asks for the same page again.
     */
    private var currentPage = 1

    /**
     * Keeps the page number its own request was made for, so the result is applied as a replace
     * (page 1) or an append even if currentPage has since moved.
     */
    private class TemplateLoadCallback(
        private val page: Int,
        private val fragment: CollectionFragment
    ) : ResultCallback<VideoTemplateEntity> {

        override fun onError(code: Int, msg: String, data: VideoTemplateEntity?) {
            // Only a first-page failure swaps the whole screen to the error state. A later failure
            // keeps the items already shown and only marks load-more as failed.
            if (page == 1) {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.ERROR)
            }
            // Example: page 3 fails, currentPage becomes 2, and the next onLoadMore requests 3
            // again. A page-1 failure sets 0, so the next onLoadMore requests 1.
            fragment.currentPage = page - 1
            fragment.collectionAdapter.loadMoreModule.loadMoreFail()
        }

        override fun onSuccess(data: VideoTemplateEntity) {
            val templates = ArrayList<VideoTemplateModel>()

            data.data?.videoTemplateList?.forEach {
                // Entries for which fromList returns null are skipped. Each kept model gets tagId
                // -1 and isLike true before it is shown or stored.
                VideoTemplateModel.fromList(it, 2)?.let { model ->
                    model.tagId = -1
                    model.isLike = true
                    templates.add(model)
                }
            }

            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + templates.size)
            // The empty state appears only when the first page has no items. An empty later page
            // still shows content, so earlier items stay visible.
            if (templates.isEmpty() && page <= 1) {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.EMPTY)
            } else {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.CONTENT)
                if (page == 1) {
                    // Runs before the insertAll below, so the fresh first-page rows are written
                    // after this status update.
                    AppDatabaseManager.getInstance().getRemoteSource().updateStatus(2, -1)

                    fragment.collectionAdapter.setList(templates)
                } else {
                    fragment.collectionAdapter.addData(templates)
                }
                // Runs for every page that reaches this branch, including an empty later page,
                // which inserts nothing.
                AppDatabaseManager.getInstance().getRemoteSource().insertAll(templates)
            }

            // A missing data block counts the same as no next page, and either way paging ends.
            if (null != data.data && data.data!!.isHasNextPage) {
                fragment.collectionAdapter.loadMoreModule.loadMoreComplete()
            } else {
                fragment.collectionAdapter.loadMoreModule.loadMoreEnd(true)
            }
        }
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    private fun onRetryClick(v: View) {
        loadData()
    }

    /**
     * Logs the analytics event before leaving the screen through the activity's back handling.
     */
    private fun onMergeFaceClick(v: View) {
        MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        goBack()
    }

    private fun loadPage(page: Int) {
        HttpNetworkManager.getVideoTemplatePage(page, 20, TemplateLoadCallback(page, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection
    }

    override fun onLoadMore() {
        // Pre-increment, so a list showing page 1 requests page 2.
        loadPage(++currentPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Taps arriving before ClickThrottle's interval has elapsed are ignored.
        if (!ClickThrottle.isIntervalElapsed()) {
            return
        }
        (adapter.getItem(position) as VideoTemplateModel).run {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                this.id)
            requireContext().run {
                // Passes the item's position in the adapter, not its id. The id only goes to the
                // analytics event.
                FaceDetailActivity.start(this, 2, position)
            }
        }
    }

    override fun initView(contentView: View) {
        //缺省图
        val multiStateView: MultiStateView = contentView.findViewById(R.id.multiStateView)
        // Safe calls, so a state layout or button that is absent simply gets no listener.
        multiStateView.getView(MultiStateView.ViewState.ERROR)?.findViewById<View>(R.id.bt_retry)
            ?.setOnClickListener(::onRetryClick)
        multiStateView.getView(MultiStateView.ViewState.EMPTY)?.findViewById<View>(R.id.bt_merge_face)
            ?.setOnClickListener(::onMergeFaceClick)
        this.multiStateView = multiStateView

        val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerView)
        recyclerView.adapter = collectionAdapter
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.isNestedScrollingEnabled = true
        this.recyclerView = recyclerView
    }

    override fun loadData() {
        multiStateView?.setViewState(MultiStateView.ViewState.LOADING)
        currentPage = 1
        loadPage(currentPage)
        // Set on every loadData call, including retries from the error state.
        collectionAdapter.loadMoreModule.setOnLoadMoreListener(this)
    }

    override fun clearViewCache() = viewCache.clear()
    /**
     * Returns the cached view first; otherwise it looks the id up in the current view hierarchy
     * and caches the hit. It returns null when the view is gone or the id is not found.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.apply {
            viewCache[id] = this
        } ?: null
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a later view hierarchy never gets views from the destroyed one.
        clearViewCache()
    }
}

/*
 * Shows the user's own works in a three-column grid that loads 20 items per page from
 * HttpNetworkManager and switches a MultiStateView between loading, error, empty and content.
 * loadData resets paging to page 1, and loadMore asks for the next page; MineWorkListCallback
 * fills or extends the adapter and rolls pageNumber back when a request fails. Tapping an item
 * branches on its display status, and only status 2 opens MergeResultActivity, using a
 * soft-reference cache or fetching the work first. A face-merge LiveData whose state reaches
 * status 2 reloads the list from page 1.
 */
package com.lanlatec.ttmj.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanlatec.app.util.ClickThrottle
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.WorkCache
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.activity.MergeResultActivity
import com.lanlatec.ttmj.adapter.MineWorkAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.model.WorkModel
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.MineWorkEntity
import com.lanlatec.ttmj.network.facemerge.FaceMergeLiveData
import com.lanlatec.ttmj.network.facemerge.MergeFaceManager
import com.lanlatec.ttmj.network.facemerge.RequestListener2
import com.lanlatec.ttmj.network.facemerge.WorkRequestDispatcher
import com.lanlatec.ttmj.view.MultiStateView
import listener.ItemClickListener
import listener.LoadMoreListener
import java.lang.ref.SoftReference
import viewmodel.FaceMergeViewModel

class MineWorkFragment : BaseLayoutFragment(), LoadMoreListener, ItemClickListener {

    private var multiStateView: MultiStateView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The last page requested. loadMore increments it before the request, and
     * MineWorkListCallback.onError sets it back to the failed page minus one.
     */
    private var pageNumber = 1
    /**
     * Created on first access, which happens in initView, with this fragment as the item click
     * listener.
     */
    private val workAdapter: MineWorkAdapter by lazy {
        MineWorkAdapter().apply {
            setOnItemClickListener(this@MineWorkFragment)
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this).
     */
    private val viewModel: FaceMergeViewModel by lazy { ViewModelProvider(this).get(FaceMergeViewModel::class.java) }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    private fun observeMergeState(liveData: FaceMergeLiveData?) {
        // Any state with status 2 triggers a full reload from page 1, not an append.
        liveData?.observe(this) { state ->
            if (state.status == 2) {
                loadData()
            }
        }
    }

    private fun loadPage(page: Int)  {
        HttpNetworkManager.getMineWorks(page, 20, MineWorkListCallback(page, this))
    }

    override fun loadMore() {
        // Pre-increment: from pageNumber 1 this requests page 2 and leaves pageNumber at 2.
        loadPage(++pageNumber)
    }

    /**
     * A nested class rather than an inner one, so it holds the fragment and the requested page
     * explicitly and reaches the fragment's views and adapter through it.
     */
    class MineWorkListCallback(private val page: Int, private val fragment: MineWorkFragment): ResultCallback<MineWorkEntity> {
        override fun onError(code: Int, message: String, t: MineWorkEntity?) {
            // Only a failed first page replaces the grid with the error view; a failed later page
            // keeps the items already shown.
            if (page == 1) {
                multiStateViewOf(fragment)?.setViewState(MultiStateView.ViewState.ERROR)
            }
            // Page 3 failing leaves pageNumber at 2, so the next loadMore asks for page 3 again.
            // Page 1 failing leaves 0, so the next loadMore asks for page 1.
            fragment.pageNumber = page - 1
            adapterOf(fragment).loadMoreModule.loadMoreFail()
        }

        override fun onSuccess(response: MineWorkEntity) {
            val newData = ArrayList<WorkModel>()
            // If data or opusList is null, newData stays empty. Entries that fromOpusList turns
            // into null are skipped.
            response.data?.opusList?.forEach {
                val mineWork = WorkModel.fromOpusList(it)
                mineWork?.let {
                    newData.add(it)
                }
            }
            Logger.debug(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + newData.size
            )
            // An empty later page still shows content, and it appends nothing.
            if (newData.isEmpty() && page <= 1){
                multiStateViewOf(fragment)?.setViewState(MultiStateView.ViewState.EMPTY)
            } else {
                multiStateViewOf(fragment)?.setViewState(MultiStateView.ViewState.CONTENT)
                // Page 1 replaces the whole list, and later pages append.
                if (page == 1) {
                    fragment.workAdapter.setList(newData)
                } else {
                    fragment.workAdapter.addData(newData)
                }
            }
            // Only an explicit hasNextPage of true keeps load-more active. A null data object ends
            // paging.
            if (response.data != null && response.data?.isHasNextPage == true) {
                adapterOf(fragment).loadMoreModule.loadMoreComplete()
            } else {
                adapterOf(fragment).loadMoreModule.loadMoreEnd(true)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clicks that arrive before the throttle interval has passed are ignored.
        if (!ClickThrottle.isIntervalElapsed()) {
            return
        }
        // The cast relies on every adapter item being a WorkModel.
        val work = adapter.getItem(position) as WorkModel
        MTFPAnalyticsUtil.onEvent(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            work.videoTemplateId
        )
        // Statuses 0 and 1 share one toast, and any status other than 0, 1 or 2 shows a different
        // toast. Only status 2 opens the work.
        when(WorkModel.getDisplayStatus(work)) {
            0, 1 -> {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
            2 -> {
                // Use the cached work while its soft reference is still alive
                val listWorkModel = WorkCache.workCache[work.id]?.get()
                if (listWorkModel != null) {
                    openMergeResult(this, listWorkModel)
                } else {
                    showHostLoading()
                    // The loading indicator stays up through retries and is dismissed only in
                    // onSuccess or onFail.
                    WorkRequestDispatcher.requestWork(work.id, 0, true,object :
                        RequestListener2<WorkModel> {
                        override fun onSuccess(response: WorkModel) {
                            dismissLoading(this@MineWorkFragment)
                            // Caches the fetched work so later taps on this id skip the request
                            // until the garbage collector clears the soft reference.
                            WorkCache.workCache[work.id] = SoftReference<WorkModel>(response)
                            openWorkFromList(this@MineWorkFragment, response)
                        }
                        override fun onRetry(retry: Int, code: Int, entity: WorkModel?) {
                        }
                        override fun onFail(code: Int, message: String) {
                            dismissLoading(this@MineWorkFragment)
                            ToastUtil.showToast(message)
                        }
                    })
                }
            }
            else -> {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        }
    }


    override fun getLayoutId() = R.layout.fragment_mine_work

    override fun initView(rootView: View) {
        rootView.findViewById<MultiStateView>(R.id.multiStateView).apply {
            // Retry calls loadData, which shows the loading state again and restarts from page 1.
            getView(MultiStateView.ViewState.ERROR)?.findViewById<View>(R.id.bt_retry)?.setOnClickListener { view ->
                onRetryClick(this@MineWorkFragment,view)
            }
            // The empty view's button logs an event and then leaves this screen through the
            // activity's back handling.
            getView(MultiStateView.ViewState.EMPTY)?.findViewById<View>(R.id.bt_merge_face)?.setOnClickListener { view ->
                onMergeFaceClick(this@MineWorkFragment, view)
            }
        }.let {
            multiStateView = it
        }
        rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = workAdapter
            layoutManager = GridLayoutManager(requireContext(), 3)
            isNestedScrollingEnabled = true
        }.let {
            recyclerView = it
        }
        // Each FaceMergeLiveData the view model emits gets its own observer through
        // observeMergeState.
        viewModel.observeMergeResult().observe(this) { liveData ->
            onMergeResultChanged(this,liveData)
        }
    }

    override fun loadData() {
        multiStateView?.setViewState(MultiStateView.ViewState.LOADING)
        pageNumber = 1
        loadPage(1)
        // The load-more listener is set after the first page has been requested, and each loadData
        // call sets it again.
        workAdapter.loadMoreModule.setOnLoadMoreListener(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG8 = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        fun createFragment() : MineWorkFragment {
            return MineWorkFragment()
        }

        /**
         * The companion helpers forward to instance members, so the callback and the click lambdas
         * reach the fragment's state through one place.
         */
        @JvmStatic
        private fun dismissLoading(f: MineWorkFragment) { f.dismissHostLoading() }

        @JvmStatic
        private fun adapterOf(f: MineWorkFragment): MineWorkAdapter { return f.workAdapter }

        @JvmStatic
        private fun multiStateViewOf(f: MineWorkFragment): MultiStateView? { return f.multiStateView }

        @JvmStatic
        private fun openWorkFromList(f: MineWorkFragment, work: WorkModel) { openMergeResult(f, work) }

        @JvmStatic
        private fun onRetryClick(f: MineWorkFragment, view: View) { f.loadData() }

        @JvmStatic
        private fun onMergeFaceClick(f: MineWorkFragment, view: View) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            f.goBack()
        }

        @JvmStatic
        private fun onMergeResultChanged(f: MineWorkFragment, liveData: FaceMergeLiveData?) { f.observeMergeState(liveData) }

        @JvmStatic
        private fun openMergeResult(f: MineWorkFragment, work: WorkModel) {
            MTFPAnalyticsUtil.onEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // Calls cancelTaskStatus for this work id before any check on the video URL, so it
            // runs even when nothing is opened.
            MergeFaceManager.getInstance().cancelTaskStatus(work.id)
            val videoUrl = work.videoUrl
            val firstFrameUrl = work.videoUrlFirstFrameUrl
            // A work without a video URL opens nothing.
            if (videoUrl.isEmpty()) {
                return
            }
            // Returns quietly when the fragment has no context, for example once it is detached.
            val ctx = f.context ?: return
            MergeResultActivity.Companion.start(ctx, work.id, videoUrl, firstFrameUrl, work)
        }
    }
}

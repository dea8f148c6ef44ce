/*
 * Shows the user's coin records in a paged vertical list, 20 per request. The list's meaning
 * depends on an int type stored in the fragment arguments. newInstance puts the type into
 * arguments, and lazyType reads it back once. Both the adapter and each request use that value:
 * type 0 sends false to sendCoin and shows each item's coinNum, and any other type sends true and
 * shows displayOrderAmount. Paging resets in loadData and advances in onLoadMore. Each request's
 * CoinLoadCallback writes the outcome back into the fragment's page counter, state view and
 * adapter.
 */
package com.lanlatec.ttmj.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.MineCoinAdapter
import com.lanlatec.ttmj.base.BaseLayoutFragment
import com.lanlatec.ttmj.db.model.MediaItem
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.ResultCallback
import com.lanlatec.ttmj.network.entity.CoinSendEntity
import com.lanlatec.app.util.ClickThrottle
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.view.MultiStateView
import listener.ItemClickListener
import listener.LoadMoreListener

class MineCoinFragment : BaseLayoutFragment(), LoadMoreListener, ItemClickListener {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        fun newInstance(type: Int): MineCoinFragment {
            return MineCoinFragment().apply {
                arguments = Bundle().apply {
                    putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), type)
                }
            }
        }
    }

    private var multiStateView: MultiStateView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read on first access only, so later changes to arguments are not seen. Missing arguments
     * give type 0.
     */
    private val lazyType by lazy { arguments?.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf())) ?: 0 }
    private val fragmentType get() = lazyType
    /**
     * Built with the type so the adapter matches the amounts the callback puts into each
     * MediaItem.
     */
    private val lazyAdapter by lazy {
        MineCoinAdapter(fragmentType).apply {
            setOnItemClickListener(this@MineCoinFragment)
        }
    }
    /**
     * Last page requested. A failed request sets it to one less than the failed page, so the next
     * load-more retries that page.
     */
    private var currentPage = 1

    /**
     * Carries its own page number, so page 1 replaces the list and any later page appends,
     * whatever currentPage is by then.
     */
    private class CoinLoadCallback(
        private val page: Int,
        private val fragment: MineCoinFragment
    ) : ResultCallback<CoinSendEntity> {

        override fun onError(code: Int, msg: String, data: CoinSendEntity?) {
            // The error state covers the screen only for a first-page failure. Later failures just
            // mark load-more as failed.
            if (page == 1) {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.ERROR)
            }
            fragment.currentPage = page - 1
            fragment.lazyAdapter.loadMoreModule.loadMoreFail()
        }

        override fun onSuccess(data: CoinSendEntity) {
            val list = ArrayList<MediaItem>()
            // Items are added only when the response has data with a non-null itemList. Otherwise
            // the list stays empty.
            data.data?.takeIf {
                it != null && null != it?.itemList
            }?.itemList?.forEach {
                // Each record becomes a MediaItem of id, display title, display create time and an
                // amount picked by type: coinNum for type 0, otherwise displayOrderAmount.
                list.add(MediaItem(it.id,
                    it.displayTitle,
                    it.displayCreateTime,
                    if (fragment.fragmentType == 0) it.coinNum else it.displayOrderAmount))
            }
            Logger.debug(StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + list.size)
            // An empty first page shows the empty state. An empty later page keeps the items
            // already shown.
            if (list.isEmpty() && page <= 1) {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.EMPTY)
            } else {
                fragment.multiStateView?.setViewState(MultiStateView.ViewState.CONTENT)
                // Nothing is stored locally here. Page 1 replaces the adapter's items and later
                // pages append.
                if (page == 1) {
                    fragment.lazyAdapter.setList(list)
                } else {
                    fragment.lazyAdapter.addData(list)
                }
            }
            // Paging continues only when isHasNextPage is exactly true. A missing data block,
            // false or null ends it.
            if (null != data.data && data.data!!.isHasNextPage == true) {
                fragment.lazyAdapter.loadMoreModule.loadMoreComplete()
            } else {
                fragment.lazyAdapter.loadMoreModule.loadMoreEnd(true)
            }
        }
    }

    private fun onRetryClick(v: View) {
        loadData()
    }

    private fun loadPage(page: Int) {
        // The flag is false only for type 0.
        HttpNetworkManager.sendCoin(page, 20, fragmentType != 0, CoinLoadCallback(page, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_coin
    }

    override fun onLoadMore() {
        // Pre-increment, so the request goes out for the page after the last one asked for.
        loadPage(++currentPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!ClickThrottle.isIntervalElapsed()) {
            return
        }
    }

    override fun initView(contentView: View) {
        //缺省图
        val multiStateView: MultiStateView = contentView.findViewById(R.id.multiStateView)
        // Retry restarts from page 1 through loadData.
        multiStateView.getView(MultiStateView.ViewState.ERROR)?.findViewById<View>(R.id.bt_retry)
            ?.setOnClickListener(::onRetryClick)
        this.multiStateView = multiStateView

        val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerView)
        recyclerView.adapter = lazyAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.isNestedScrollingEnabled = true
        this.recyclerView = recyclerView
    }

    override fun loadData() {
        multiStateView?.setViewState(MultiStateView.ViewState.LOADING)
        currentPage = 1
        loadPage(currentPage)
        // Registered again on each loadData, including retries.
        lazyAdapter.loadMoreModule.setOnLoadMoreListener(this)
    }

    override fun clearViewCache() = viewCache.clear()
    /**
     * Cached view first; otherwise it is found in the current view and cached. It returns null
     * once the view is destroyed or the id is missing.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.apply {
            viewCache[id] = this
        } ?: null
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from the destroyed hierarchy being returned after the view is
        // recreated.
        clearViewCache()
    }
}

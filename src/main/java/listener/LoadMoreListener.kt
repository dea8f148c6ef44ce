package listener

import com.chad.library.adapter.base.listener.OnLoadMoreListener

/** A screen that loads the next page of its BRVAH list (BRVAH's OnLoadMoreListener; some screens name it loadMore). */
interface LoadMoreListener : OnLoadMoreListener {
    override fun onLoadMore() = loadMore()
    fun loadMore() {}
}

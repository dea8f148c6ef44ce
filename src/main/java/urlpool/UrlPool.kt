package urlpool

import com.renvozo.chaos.dispatcher.DispatchResult
import com.renvozo.chaos.dispatcher.bean.UrlBean

/**
 * The CDN prefixes of one dispatch result, tried in order; offset is the one in use.
 */
class UrlPool(urls: Array<UrlBean>) {

    private val urls: List<UrlBean> = urls.toList()

    @Volatile
    private var offset = 0

    fun getOffset(): Int = offset

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    /** Index of the prefix to use, -1 when every prefix was given up. */
    fun getUrlPrefixIndex(dispatchResult: DispatchResult): Int =
            if (offset in urls.indices) offset else -1

    /** True when the prefix in use has outlived its ttl, so the dispatch must be renewed. */
    fun shouldRedispatch(): Boolean {
        val bean = urls.getOrNull(offset) ?: return false
        return bean.isOutOfDate
    }

    /** A download that brought no bytes fails the prefix in use; the next one is taken. */
    fun verify(url: String?, length: Int, duration: Long): Boolean {
        if (length > 0) {
            return true
        }
        moveNext(url)
        return false
    }

    /** An HTTP error on url gives up its prefix; returns the next prefix index or -1. */
    fun handleErrorCode(url: String?, errorCode: Int): Int {
        moveNext(url)
        return if (offset in urls.indices) offset else -1
    }

    @Synchronized
    private fun moveNext(url: String?) {
        val prefix = urls.getOrNull(offset)?.url_prefix
        if (url == null || prefix == null || url.startsWith(prefix)) {
            offset++
        }
    }
}

/*
 * Base for fragments built from a layout id: onCreateView inflates the layout unattached and hands
 * it to initView, then onResume calls loadData once the view exists. dataLoaded is never reset, so
 * loadData runs at most once per fragment instance, even when the view is recreated.
 */
package com.lanlatec.ttmj.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger

abstract class BaseLayoutFragment : BaseFragment() {

    private var viewInflated: Boolean = false
    private var dataLoaded: Boolean = false
    /**
     * The overrides below read and clear only this map, not the inherited viewCache.
     */
    val layoutViewCache = mutableMapOf<Int, View>()

    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)
    abstract fun loadData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        return inflater.inflate(getLayoutId(), container, false).also {
            initView(it)
            viewInflated = true
        }
    }

    override fun onResume() {
        super.onResume()

        // Load data only once, after the view has been inflated
        if (viewInflated && !dataLoaded) {
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            loadData()
            dataLoaded = true
        }
    }

    override fun clearViewCache() {
        layoutViewCache.clear()
    }

    /**
     * A miss stays uncached, so the lookup repeats until findViewById succeeds; before
     * onCreateView or after onDestroyView it returns null.
     */
    override fun findCachedView(id: Int): View? {
        var view = layoutViewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                layoutViewCache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }
}

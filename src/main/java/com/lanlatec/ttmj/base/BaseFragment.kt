package com.lanlatec.ttmj.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    private var hostActivity: BaseActivity? = null
    private var resumed: Boolean = false

    private var viewCreatedListener: OnViewCreatedListener? = null

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Get host activity.
     * @return The holder activity.
     */
    protected fun getHostActivity(): BaseActivity? {
        return hostActivity
    }

    protected fun getContentView(): ViewGroup? {
        return hostActivity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup
    }

    /**
     * 显示宿主Activity中的loading
     */
    protected fun showHostLoading() {
        (requireActivity() as? BaseActivity)?.show()
    }

    /**
     * 关闭宿主Activity中的loading
     */
    protected fun dismissHostLoading() {
        (activity as? BaseActivity)?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.fragments.forEach {
            it?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as? BaseActivity
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreatedListener?.onViewReady(view)
    }

    /**
     * Whether this fragment is resumed.
     * @return The resume flag.
     */
    protected fun isResumedFlag(): Boolean {
        return resumed
    }

    /**
     * Set whether this fragment has resumed.
     * @param isResumed True denotes this fragment has resumed, otherwise not.
     */
    protected fun setResumedFlag(isResumed: Boolean) {
        resumed = isResumed
    }

    /**
     * Set the host activity.
     * @param activity The host activity.
     */
    protected fun setHostActivity(activity: BaseActivity?) {
        hostActivity = activity
    }

    /**
     * Listen view created event.
     * @param listener The view created listener.
     */
    fun setViewCreatedListener(listener: OnViewCreatedListener) {
        viewCreatedListener = listener
    }

    fun interface OnViewCreatedListener {

        /**
         * Called when view created.
         * @param view The view create to listen.
         */
        fun onViewReady(view: View)
    }

    /**
     * 清空ViewCache
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找View并缓存在viewCache中
     */
    open fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

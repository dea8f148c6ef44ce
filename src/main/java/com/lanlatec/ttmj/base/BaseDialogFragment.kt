/*
 * Extends DialogFragment with guarded showing and dismissing, single-slot listeners for dismiss
 * and view creation, and a per-id cache of child views. Both show overloads end in the transaction
 * version, which commits only when the fragment is not added, resumed, visible, removing or
 * detached. The view cache fills lazily through findCachedView and is emptied in onDestroyView, so
 * cached views never outlive the view hierarchy they came from.
 */
package com.lanlatec.ttmj.base

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

open class BaseDialogFragment : DialogFragment() {

    /**
     * Maps a view id to the view that findCachedView found, and holds entries only while the
     * fragment's view exists.
     */
    val viewCache = mutableMapOf<Int, View>()

    private var dismissListener: DismissListener? = null
    private var viewCreatedListener: ViewCreatedListener? = null

    /**
     * 取消对话框的显示
     */
    override fun dismiss() {
        // Any exception from the platform dismiss is printed and swallowed, so callers never see a
        // failure here.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置对话框关闭时的监听器
     * @param listener 监听器
     */
    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * 设置View创建完成时的监听器
     * @param listener 监听器
     */
    fun setViewCreatedListener(listener: ViewCreatedListener) {
        viewCreatedListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreatedListener?.onViewReady(view)
    }

    @SuppressLint("CommitTransaction")
    override fun show(manager: FragmentManager, tag: String?) {
        // Routes through the transaction overload so the same state check applies to this entry
        // point.
        show(manager.beginTransaction(), tag)
    }

    /**
     * 在显示之前先移除已经在管理器中的DialogFragment
     * 返回提交结果，未提交时返回-1
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        var intRs = -1
        // When this check fails, the given transaction is never committed and -1 is returned; a
        // commit that throws also leaves -1.
        if (!isResumed && !isAdded && !isVisible && !isRemoving && !isDetached) {
            try {
                intRs =
                    transaction.remove(this).add(this, tag).commitAllowingStateLoss()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return intRs
    }

    interface DismissListener {

        fun onDismiss(dialog: DialogInterface)
    }

    interface ViewCreatedListener {

        fun onViewReady(view: View)
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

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

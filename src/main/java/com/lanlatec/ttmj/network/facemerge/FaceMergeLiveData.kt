/*
 * Wraps face-merge state in an UnPeekLiveData that logs every value passed to setValue or
 * postValue. It also wraps each observer, so a state reaches the observer only when it is
 * non-null, and is logged together with its owner.
 */
package com.lanlatec.ttmj.network.facemerge

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger
import com.lanlatec.ttmj.util.unpeekliveda.ui.callback.UnPeekLiveData

class FaceMergeLiveData : UnPeekLiveData<FaceMergeState>() {

    companion object {
        private val TAG = StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * Null states stop here, so setting or posting null changes the held value without calling any
     * observer.
     */
    private fun dispatchChange(
        owner: LifecycleOwner,
        observer: Observer<in FaceMergeState>,
        it: FaceMergeState?
    ) {
        it?.let {
            Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + owner)
            observer.onChanged(it)
        }
    }

    override fun postValue(value: FaceMergeState?) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + value)
        super.postValue(value)
    }

    override fun setValue(value: FaceMergeState?) {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + value)
        super.setValue(value)
    }

    /**
     * Each call registers a new wrapping lambda around the given observer rather than the observer
     * itself.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in FaceMergeState>) {
        // 转发给父类实现
        super.observe(owner) {
            dispatchChange(owner, observer, it)
        }
    }
}

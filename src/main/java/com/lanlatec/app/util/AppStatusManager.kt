package com.lanlatec.app.util

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import java.util.WeakHashMap

/**
 * App foreground/background listeners held per Activity. BaseActivity.onDestroy calls unregister,
 * which takes away (from utilcode too) the listener the Activity holds, if any.
 */
object AppStatusManager {

    private val listeners = WeakHashMap<Activity, Utils.OnAppStatusChangedListener>()

    @JvmStatic
    fun unregister(activity: Activity) {
        val listener = synchronized(listeners) { listeners.remove(activity) } ?: return
        AppUtils.unregisterAppStatusChangedListener(listener)
    }
}

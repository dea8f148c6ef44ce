package com.lanlatec.app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether a context can still take UI work (image loads into its views): false for no context and
 * for an Activity that is finishing or destroyed; other contexts are alive.
 */
object ActivityUtil {

    @JvmStatic
    fun isAlive(context: Context?): Boolean {
        var current = context ?: return false
        while (current !is Activity && current is ContextWrapper && current.baseContext != null) {
            current = current.baseContext
        }
        if (current is Activity) {
            return !current.isFinishing && !current.isDestroyed
        }
        return true
    }
}

/*
 * Process-wide holder for an Android Context, set and read elsewhere.
 */
package com.danikula.videocache

import android.annotation.SuppressLint
import android.content.Context

object ContextHolder{
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    var context : Context? = null
}

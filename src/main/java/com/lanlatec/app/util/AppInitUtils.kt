package com.lanlatec.app.util

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Last step of the application's start (MainApplication.onCreate): hands the application to
 * utilcode, whose helpers (Utils.getApp, AppUtils, ActivityUtils …) work from it.
 */
object AppInitUtils {

    @JvmStatic
    fun init(application: Application) {
        Utils.init(application)
    }
}

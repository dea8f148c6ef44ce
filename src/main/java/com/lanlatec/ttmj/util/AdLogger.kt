package com.lanlatec.ttmj.util

import com.lanlatec.app.util.Logger

/** Log lines of the ad placements, through the app's Logger. */
object AdLogger {
    @JvmStatic
    fun info(tag: String, msg: String) = Logger.debug(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = Logger.error(tag, msg)
}

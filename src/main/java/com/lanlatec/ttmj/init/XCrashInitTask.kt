/*
 * Initializes xCrash with a log directory built from the external storage root, a path separator
 * and a decoded subdirectory name. isEnabled returns false.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.app.util.StoragePaths
import java.io.File

class XCrashInitTask : StartupTask() {
    override fun isEnabled(): Boolean = false

    override fun execute() {
        val context = getContext()
        val params = xcrash.XCrash.InitParameters()
        params.setLogDir(StoragePaths.getExternalRoot() + File.separator + StringDecoder.decodeFromString(byteArrayOf(), byteArrayOf()))
        xcrash.XCrash.init(context, params)
    }
}

/*
 * Decides whether the calling process is the app's main process and remembers the answer per
 * process id.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.process

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.SparseBooleanArray

internal class ProcessChecker {
    private val processCache = SparseBooleanArray()

    /**
     * 判断当前进程是不是主进程
     */
    fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        // indexOfKey is used because get would return false for a missing key, which could not be
        // told apart from a cached false.
        if(processCache.indexOfKey(pid) > -1) {
            return processCache[pid]
        }
        val manager: ActivityManager =
            context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A process counts as main only when its name equals the package name. If the process list
        // is null, the result is false and is cached like any other answer.
        if(manager.runningAppProcesses != null) {
            for(info in manager.runningAppProcesses) {
                if(info.pid == pid && context.packageName == info.processName) {
                    processCache.put(pid, true)
                    return true
                }
            }
            processCache.put(pid, false)
            return false
        }
        processCache.put(pid, false)
        return false
    }
}

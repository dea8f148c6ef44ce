/*
 * Decides whether the current process is the app's main process by matching its pid and package
 * name against ActivityManager's running processes, and caches the answer per pid.
 */
package com.renvozo.chaos.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.SparseBooleanArray

class MainProcessChecker {
    private val processCache = SparseBooleanArray()
    fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        if (processCache.indexOfKey(pid) > -1) {
            return processCache[pid]
        }
        val am =
            context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        if (runningProcesses != null) {
            for (pro in runningProcesses) {
                // Only the process whose name equals the package name counts as main, so ":suffix"
                // processes do not match.
                if (pro.pid == pid && context.packageName == pro.processName) {
                    processCache.put(pid, true)
                    return true
                }
            }
        }
        // A null list or no match is cached as false, so this pid is never queried again.
        processCache.put(pid, false)
        return false
    }
}

/*
 * Restarts the app from an IntentService. When the service handles an intent, it first kills every
 * other process running under the app's uid. It then uses ActivityResolver to find an activity in
 * this package and starts it. Finally it kills its own process and calls System.exit.
 * resolveActivityName is self-contained and relies only on the package manager.
 */
package com.lanlatec.ttmj.service

import android.app.ActivityManager
import android.app.IntentService
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Process
import android.text.TextUtils
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.StringDecoder

class RestartAppService : IntentService(
    StringDecoder.decode(byteArrayOf(), byteArrayOf())
) {

    companion object ActivityResolver {

        /**
         * An empty name is rejected with IllegalArgumentException before any lookup. A
         * package-manager failure is printed rather than thrown, and it falls through to the same
         * fallback string returned when nothing matches.
         */
        fun resolveActivityName(packageName: String): String {
            if (TextUtils.isEmpty(packageName)) {
                throw IllegalArgumentException(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
            }
            try {
                val mPm =
                    BaseApplication.getBaseApplication().packageManager
                val intent =
                    Intent(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()), null
                    )
                intent.addCategory(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf())
                )
                intent.setPackage(packageName)
                val info: List<ResolveInfo> =
                    mPm.queryIntentActivities(intent, 0)
                // Only the first resolved entry whose package equals the requested one is
                // returned, so later matches are ignored.
                for (i in info.indices) {
                    if (packageName == info[i].activityInfo.packageName) {
                        return info[i].activityInfo.name
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return StringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val mAm =
            getSystemService(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        val appProcessInfos = (mAm as ActivityManager).runningAppProcesses
        for (procInfo: ActivityManager.RunningAppProcessInfo in appProcessInfos) {
            // Matching on the uid limits the kills to this app's own processes, and skipping myPid
            // keeps this service alive long enough to launch the activity.
            if (procInfo.uid == Process.myUid() && procInfo.pid != Process.myPid()) {
                Process.killProcess(procInfo.pid)
            }
        }
        val intent1 = Intent()
        intent1.setClassName(
            this,
            ActivityResolver.resolveActivityName(packageName)
        )
        intent1.addFlags(270565376)
        if (intent1.component != null) {
            intent1.action =
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            intent1.addCategory(
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        }
        // The activity is started before this process is killed, because killing first would end
        // the process before the launch request was sent.
        startActivity(intent1)
        Process.killProcess(Process.myPid())
        System.exit(1)
        throw RuntimeException(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }
}

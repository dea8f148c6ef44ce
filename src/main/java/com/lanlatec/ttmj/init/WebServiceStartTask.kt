/*
 * Starts WebService at startup. execute first calls com.just.agentweb.d_2.b with the context. It
 * then posts the service start to the TaskQueue singleton instead of starting it inline. isEnabled
 * returns false.
 */
package com.lanlatec.ttmj.init

import android.content.Intent
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.service.WebService
import com.lanlatec.ttmj.util.queue.TaskQueue

class WebServiceStartTask : StartupTask() {
    override fun execute() {
        com.just.agentweb.d_2.b(getContext())
        TaskQueue.getInstance().post {
            // this is the task instance, passed so the companion helper can reach getContext.
            startWebServiceSafely(this)
        }
    }

    override fun isEnabled(): Boolean {
        return false
    }

    companion object {
        /**
         * 启动 WebService 服务，捕获所有异常。
         * @param startupTask StartupTask 实例，用于访问 getContext()
         */
        private fun startWebServiceSafely(startupTask: WebServiceStartTask) {
            try {
                val intent = Intent(
                    startupTask.getContext(),
                    WebService::class.java,
                )
                startupTask.getContext().startService(intent)
            } catch (e: Throwable) {
            }
        }
    }
}

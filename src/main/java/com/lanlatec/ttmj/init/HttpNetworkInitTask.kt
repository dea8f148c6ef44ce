/*
 * Preloads video templates and magic faces through HttpNetworkManager, each as page PAGE_NUM with
 * PAGE_SIZE items, after MemberConfigSyncTask. isEnabled returns false, so the task reports itself
 * as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.network.HttpNetworkManager

class HttpNetworkInitTask : StartupTask() {
    override fun execute() {
        HttpNetworkManager.instance.preloadVideoTemplates(PAGE_NUM,PAGE_SIZE)
        HttpNetworkManager.instance.preloadMagicFaces(PAGE_NUM,PAGE_SIZE)
    }

    override fun isEnabled(): Boolean {
            return false
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList<Class<out StartupTask>>()
        dependencies.add(MemberConfigSyncTask::class.java)
        return dependencies
    }
    /**
     * Both preload calls share these values, so changing them alters the first request for both
     * lists, currently page 1 of 100 items.
     */
    companion object {
        /*** 预加载的模版页码 */
        private const val PAGE_NUM = 1
        /*** 预加载的模版页面大小 */
        private const val PAGE_SIZE = 100
    }

}

/*
 * Sets the global VideoViewManager configuration so video views are created through the IJK player
 * factory. The config is built once here and stored in VideoViewManager. isEnabled returns true
 * unconditionally.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager

class VideoPlayerInitTask : StartupTask() {
    override fun isEnabled(): Boolean {
        return true
    }

    override fun execute() {
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .build()
        )
    }
}

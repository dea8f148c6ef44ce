/*
 * Copies the preload configuration held by HttpNetworkManager into local storage and globals, then
 * announces completion. Top-level flags go to MmkvStore under decoded keys, and the magic-mirror
 * durations go into AppConstants. Each retry strategy is stored in MmkvStore as a count and an
 * interval. A new PreloadEntity is posted on EventBus whether or not any data was present, so
 * listeners are notified even when nothing was saved. The task depends on UserInfoInitTask and
 * reports itself as disabled.
 */
package com.lanlatec.ttmj.init

import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask
import com.lanlatec.ttmj.network.HttpNetworkManager
import com.lanlatec.ttmj.network.entity.PreloadEntity
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.MmkvStore
import org.greenrobot.eventbus.EventBus

/**
 * 预加载配置初始化任务
 */
class PreloadConfigTask : StartupTask() {
    override fun execute() {
        val preloadEntity = HttpNetworkManager.instance.preload
        if (preloadEntity != null) {
            // A null entity or null data skips every write below but still reaches the post at the
            // end.
            preloadEntity.data?.run {
                //保存配置
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), guideVideoTemplateId) //引导视频模板id

                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isAdOpen) //是否支持加载广告
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isTemplateUploadOpen) //是否支持用户自己上传模板
                MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isWhitePackageModeOpen) //是否支持白包模式
                //魔镜配置
                magicMirrorConfig?.run {
                    //保存作品生成时长配置
                    AppConstants.解码 = durationDefault
                    //保存时长轮训列表
                    val list = durationList
                    // A null or empty list keeps the existing retryDelays. A non-empty list
                    // replaces them entirely: [5, 10] leaves exactly [5, 10] rather than appending
                    // to the old values.
                    if (!list.isNullOrEmpty()) {
                        AppConstants.retryDelays.clear()
                        AppConstants.retryDelays.addAll(list)
                    }
                }
                // Each strategy block is skipped when its strategy is null, which leaves the
                // values stored earlier in place.
                videoFaceFusionJobSynStrategy?.run {
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), retryTimes)
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), retryInterval)
                }
                magicFaceVideoTemplateQcSynStrategy?.run {
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), qcRetryTimes)
                    MmkvStore.put(StringDecoder.decode(byteArrayOf(), byteArrayOf()), qcRetryInterval)
                }
            }
        }
        // 通知配置加载完成
        EventBus.getDefault().post(PreloadEntity())
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        val dependencies: MutableList<Class<out StartupTask>> = ArrayList()
        dependencies.add(UserInfoInitTask::class.java)
        return dependencies
    }
}

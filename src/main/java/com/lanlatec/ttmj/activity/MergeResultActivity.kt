package com.lanlatec.ttmj.activity

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.activity.viewModels
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.dialog.ShareVideoDialog
import com.lanlatec.ttmj.livedata.UserDataManager
import com.lanlatec.ttmj.network.VideoDownloadManager
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.UnionAd
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime

class MergeResultActivity : BaseActivity() {

    private val viewModel: MergeResultVM by viewModels()

    private val workModel
        get() = viewModel.workModel

    private val outputPath: String
        get() = viewModel.outputPath

    private val videoUrl: String
        get() = viewModel.videoUrl

    private val rightIconShowType: Int
        get() = viewModel.rightIconShowType

    // 使用ViewModel管理下载状态
    private val isDownloading: Boolean
        get() = viewModel.isDownloading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_result)

        val ivHome = findViewById<View>(R.id.iv_home)
        ivHome.setOnClickListener {
            showConfirmDialog {
                HomeActivity.LAUNCHER.start(this)
            }
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            showConfirmDialog { }
        }
        findViewById<View>(R.id.iv_show_share).setOnSingleClickListener(800L) {
            showShare()
        }
        findViewById<View>(R.id.iv_douyin).setOnSingleClickListener(800L) {
            shareDouyin()
        }
        findViewById<View>(R.id.iv_download).setOnSingleClickListener(800L) {
            if (isDownloading) {
                // 先弹窗，再判断是否要下载视频
                showConfirmDialog {
                    if (isDownloading) {
                        VideoDownloadManager.getInstance().startDownload(videoUrl)
                    }
                }
            }
        }
        findViewById<View>(R.id.iv_right).setOnSingleClickListener(800L) {
            if (!isDownloading) {
                MTFPAnalyticsUtil.reportTemplateEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    workModel.videoTemplateId
                )
                when (rightIconShowType) {
                    0 -> MTFPAnalyticsUtil.reportEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    2 -> MTFPAnalyticsUtil.reportEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
                UserDataManager.checkVip(this) { readyVip ->
                    if (readyVip) {
                        downloadWithCallback(
                            videoUrl,
                            outputPath,
                            StringDecoder.decode(byteArrayOf(), byteArrayOf())
                        ) {
                            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                            Logger.debug(
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + outputPath
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        showConfirmDialog { }
    }

    // Ignores clicks that follow the previous one within the given interval; checkable views always pass
    private inline fun <T : View> T.setOnSingleClickListener(delay: Long, crossinline onClick: () -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getClickTime() > delay || this is Checkable) {
                setClickTime(currentTimeMillis)
                onClick()
            }
        }
    }

    private fun showConfirmDialog(onConfirm: () -> Unit) {
        viewModel.showConfirmDialog(this, onConfirm)
    }

    private fun showShare() {
        viewModel.prepareShare {
            MTFPAnalyticsUtil.reportEvent(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                mapOf(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
                )
            )
            val shareDialog = ShareVideoDialog.FACTORY.create()
            shareDialog.show(supportFragmentManager, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            shareDialog.setListener(object : ShareVideoDialog.ShareActionListener {
                override fun onWeixinFriend() {
                    openFileLocation()
                }

                override fun onWeixinMoments() {
                    openOtherApp()
                }

                override fun onDouyinFriend() {
                    openDouyinApp()
                }
            })
        }
    }

    private fun shareDouyin() {
        viewModel.prepareShare {
            shareFile(outputPath)
        }
    }

    private fun shareFile(path: String) {
        viewModel.shareFile(this, path)
    }

    private fun openFileLocation() {
        viewModel.openFileLocation(this)
    }

    private fun openOtherApp() {
        viewModel.openOtherApp(this)
    }

    private fun openDouyinApp() {
        viewModel.openDouyinApp(this)
    }

    private fun downloadWithCallback(
        videoUrl: String,
        savePath: String,
        adScene: String,
        skipRewardAd: Boolean = false,
        onFinished: () -> Unit
    ) {
        if (skipRewardAd) {
            downloadVideo(videoUrl, onFinished, savePath)
            return
        }
        showLoading(true)
        UnionAd.Reward.load(this, adScene, object : UnionAd.Reward.RewardCallback {
            var hasReward: Boolean = false

            override fun onLoadFailed() {
                ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                dismissLoading()
            }

            override fun onLoaded() {
                dismissLoading()
                MTFPAnalyticsUtil.reportEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
                    )
                )
            }

            override fun onAdClose() {
                dismissLoading()
                if (hasReward) {
                    downloadVideo(videoUrl, onFinished, savePath)
                } else {
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }

            override fun onReward() {
                hasReward = true
                MTFPAnalyticsUtil.reportEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
                    )
                )
            }

            override fun onRewardVideoClicked() {
                MTFPAnalyticsUtil.reportEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
                    )
                )
            }

            override fun onSkip() {
                MTFPAnalyticsUtil.reportEvent(
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                    mapOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to workModel.videoTemplateType
                    )
                )
            }
        })
    }

    private fun downloadVideo(videoUrl: String, onFinished: () -> Unit, savePath: String) {
        VideoDownloadManager.getInstance().download(videoUrl, savePath, object : VideoDownloadManager.DownloadListener {
            override fun onSuccess() {
                onFinished()
            }

            override fun onProgress(progress: Int) {}

            override fun onError() {}
        })
    }
}

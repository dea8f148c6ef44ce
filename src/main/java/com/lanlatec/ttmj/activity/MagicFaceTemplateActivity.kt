package com.lanlatec.ttmj.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.db.DatabaseHolder
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.RecordMusicSelectDialog
import com.lanlatec.ttmj.dialog.VideoRecordResultOptionPopWindow
import com.lanlatec.ttmj.fragment.MediaPlayerFragment
import com.lanlatec.ttmj.init.MaterialTask
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.util.Executors
import com.lanlatec.ttmj.util.FragmentSwitcher
import com.lanlatec.ttmj.util.ToastHelper
import com.lanlatec.ttmj.util.ViewHelper
import com.lanlatec.ttmj.view.ClickTimeUtil
import com.lanlatec.ttmj.view.FaceVideoView
import com.lanlatec.ttmj.worker.MuxAudioWorker
import com.lanlatec.ttmj.worker.UploadFileWorker
import java.lang.ref.WeakReference
import java.util.UUID

class MagicFaceTemplateActivity : BaseActivity() {
    companion object {
        private val dialogTag: String =
            StringDecoder.decode(byteArrayOf(), byteArrayOf())

        fun start(
            context: Context,
            model: MagicFaceTemplateModel,
        ) {
            Intent(context, MagicFaceTemplateActivity::class.java)
                .apply {
                    putExtra(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                        model
                    )
                }.let { ActivityLauncher.launch(context, it) }
        }
    }
    private var uploadRequestId: UUID? = null
    private val templateModel: MagicFaceTemplateModel? by lazy {
        intent?.getParcelableExtra<MagicFaceTemplateModel>(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    private val audioSwitcher by lazy { FragmentSwitcher(supportFragmentManager, R.id.fl_audio_view) }
    private val videoSwitcher by lazy { FragmentSwitcher(supportFragmentManager, R.id.fl_video_view) }
    private var musicPlayerView: FaceVideoView? = null
    private var videoPlayerView: FaceVideoView? = null
    private var videoPath = ""
    private var musicPath: String = ""
    private var musicId = -1
    private var selectedMusicIndex = 0
    private lateinit var musicTitleView: TextView
    private lateinit var musicButton: View
    private lateinit var backButton: View
    private val downloadedMusics = ArrayList<DownloadMusicModel>()
    override fun getPageName(): String =
        StringDecoder.decode(byteArrayOf(), byteArrayOf())

    private fun setupPlayers() {
        val model = templateModel
        val videoFragment = model?.videoPath?.let {
            videoPath = it
            val fragment =
                MediaPlayerFragment.newInstance(
                    it,
                    mute = true,
                    isFaceVideo = true
                )
            fragment.setOnPlayerReadyListener { playerView -> bindVideoPlayer(fragment, playerView) }
            fragment
        }
        videoSwitcher.switchTo(videoFragment)
        val musicFragment = model?.musicUrl?.let {
            musicPath = it

            val fragment = MediaPlayerFragment.newInstance(it)
            fragment.setOnPlayerReadyListener { playerView -> bindMusicPlayer(fragment, playerView) }
            fragment
        }
        audioSwitcher.switchTo(musicFragment)
    }

    private fun bindVideoPlayer(
        fragment: MediaPlayerFragment,
        playerView: View,
    ) {
        videoPlayerView = fragment.videoView
        fragment.videoView?.setOnVideoProgressChangedListener { pos, duration -> onVideoProgressChanged(pos, duration) }
    }

    private fun onVideoProgressChanged(
        currentPos: Int,
        duration: Int,
    ) {
        // 视频从头播放时，音乐也重新开始
        if (currentPos == 0) {
            playMusic()
        }
    }

    private fun bindMusicPlayer(
        fragment: MediaPlayerFragment,
        playerView: View,
    ) {
        musicPlayerView = fragment.videoView
    }

    private fun onOptionClicked(v: View) {
        showOptionPopup(v)
    }

    private fun enqueueMuxAndUpload() {
        val workManager = WorkManager.getInstance(this@MagicFaceTemplateActivity)
        workManager.cancelAllWork()
        val continuation =
            WorkManager
                .getInstance(this@MagicFaceTemplateActivity)
                .beginWith(
                    OneTimeWorkRequestBuilder<MuxAudioWorker>()
                        .setInputData(
                            workDataOf(
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicId,
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicPath,
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to (templateModel?.videoPath),
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to templateModel?.id,
                                StringDecoder.decode(byteArrayOf(), byteArrayOf()) to true
                            )
                        ).addTag(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                        .build()
                )
        val uploadRequest =
            OneTimeWorkRequestBuilder<UploadFileWorker>()
                .addTag(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                .build()
        uploadRequestId = uploadRequest.id
        continuation
            .then(
                uploadRequest
            ).enqueue()
    }

    private fun submitTemplate() {
        if (templateModel?.musicUrl == musicPath) {
            MagicFaceSubmitActivity.startForTemplate(
                this@MagicFaceTemplateActivity,
                templateModel
            )
        } else {
            enqueueMuxAndUpload()
            MagicFaceSubmitActivity.startForUpload(
                this@MagicFaceTemplateActivity,
                uploadRequestId
            )
        }
    }

    private fun playMusic() {
        musicPlayerView?.setSource(musicPath)
    }

    private fun showOptionPopup(anchor: View) {
        WeakReference(
            VideoRecordResultOptionPopWindow(this, object : VideoRecordResultOptionPopWindow.OptionListener {
                override fun onDelete() {
                    showDeleteConfirm()
                }
            }),
        ).get()?.showAt(anchor)
    }

    private fun showDeleteConfirm() {
        val dialog =
            CommonConfirmDialog.create(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            )
        dialog.show(
            supportFragmentManager,
            dialogTag
        )
        dialog.setOnConfirmListener { deleteTemplate() }
    }

    private fun deleteTemplate() {
        Executors.runOnIo {
            templateModel?.let {
                DatabaseHolder.getInstance().magicFaceTemplateDao().delete(it)
            }
            Executors.runOnMain { finish() }
        }
    }

    private fun showMusicSelector() {
        if (downloadedMusics.isEmpty()) {
            ToastHelper.show(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            WeakReference(RecordMusicSelectDialog.newInstance(downloadedMusics, selectedMusicIndex)).get()?.apply {
                show(supportFragmentManager, dialogTag)
                setOnSelectListener { index, model -> onMusicSelected(index, model) }
                ViewHelper.hide(backButton)
                ViewHelper.hide(musicButton)
                setOnDismissListener {
                    onMusicDialogDismissed(it)
                }
            }
        }
    }

    private fun onMusicSelected(
        index: Int,
        model: DownloadMusicModel?,
    ) {
        selectedMusicIndex = index
        musicTitleView.text = model?.name
        musicPath = model?.path!!
        musicId = model.id
        playMusic()
    }

    private fun onMusicDialogDismissed(dialog: DialogInterface) {
        ViewHelper.show(musicButton)
        ViewHelper.show(backButton)
        videoPlayerView?.setSource(videoPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_face_template)
        findViewById<View>(R.id.iv_back).apply {
            setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val currentTime = System.currentTimeMillis()
                        val lastClickTime = ClickTimeUtil.getLastClickTime(this@apply)
                        if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                            ClickTimeUtil.setLastClickTime(this@apply, currentTime)
                            onBackPressed()
                        }
                    }
                },
            )
            ViewHelper.expandTouchArea(this, 10, 5)
            backButton = this
        }
        findViewById<View>(R.id.iv_option).setOnClickListener(::onOptionClicked)
        findViewById<View>(R.id.ll_transform_making).apply {
            setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val currentTime = System.currentTimeMillis()
                        val lastClickTime = ClickTimeUtil.getLastClickTime(this@apply)
                        if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                            ClickTimeUtil.setLastClickTime(this@apply, currentTime)
                            submitTemplate()
                        }
                    }
                },
            )
        }
        musicButton =
            findViewById<View>(R.id.ll_music)
                .apply {
                    setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val currentTime = System.currentTimeMillis()
                                val lastClickTime = ClickTimeUtil.getLastClickTime(this@apply)
                                if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                                    ClickTimeUtil.setLastClickTime(this@apply, currentTime)
                                    showMusicSelector()
                                }
                            }
                        },
                    )
                }
        musicTitleView = findViewById<TextView>(R.id.tv_music_title).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isSelected = true
        }
        // 读取已下载音乐，并选中模板自带的音乐
        Executors.runOnIo {
            val list =
                DatabaseHolder
                    .getInstance()
                    .downloadMusicDao()
                    .all
            downloadedMusics.clear()
            downloadedMusics.addAll(list)
            list.forEachIndexed { index, model ->
                if (templateModel?.musicUrl == model.path) {
                    musicPath = model.path
                    musicId = model.id
                    selectedMusicIndex = index
                    Executors.runOnMain { musicTitleView.text = model.name }
                }
            }
        }
        backButton.post { setupPlayers() }
        MaterialTask.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        WorkManager.getInstance(this).cancelAllWork()
    }
}

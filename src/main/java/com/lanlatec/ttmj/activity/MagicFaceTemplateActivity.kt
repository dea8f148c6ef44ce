/*
 * Shows a saved face-template video with its background music and lets the user swap the music,
 * submit the template, or delete it. onCreate wires the buttons, loads downloaded tracks on a
 * worker thread to preselect the template's own track, and then posts setupPlayers. setupPlayers
 * places a muted video fragment and a separate music fragment, and each fragment hands back its
 * FaceVideoView once its view exists. The video's progress callback restarts the music whenever
 * playback is at position zero. The fields musicPath, musicId and selectedMusicIndex are shared by
 * the loader, the selector and submitTemplate, which either reuses the template as is or chains a
 * mux worker into an upload worker.
 */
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
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.RecordMusicSelectDialog
import com.lanlatec.ttmj.dialog.VideoRecordResultOptionPopWindow
import com.lanlatec.ttmj.base.BaseFragment
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.init.MaterialTask
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.getClickTime
import com.lanlatec.ttmj.view.setClickTime
import com.lanlatec.ttmj.view.FaceVideoView
import com.lanlatec.ttmj.worker.MuxAudioWorker
import com.lanlatec.ttmj.worker.UploadFileWorker
import java.lang.ref.WeakReference
import java.util.UUID

class MagicFaceTemplateActivity : BaseActivity() {
    companion object {
        private val dialogTag: String =
            StringDecoder.decode(byteArrayOf(), byteArrayOf())

        /**
         * Builds an explicit intent that carries the model as a parcelable extra, which
         * templateModel later reads back, and hands it to ActivityLauncher.
         */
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
                }.let { ActivityLauncher.startActivity(context, it) }
        }
    }
    /**
     * Holds the id of the upload request from the last enqueueMuxAndUpload call and stays null
     * until then; onDestroy uses the null case to decide whether to cancel pending work.
     */
    private var uploadRequestId: UUID? = null
    /**
     * Read once from the launching intent on first access and null if the extra is absent; every
     * later use goes through a safe call.
     */
    private val templateModel: MagicFaceTemplateModel? by lazy {
        intent?.getParcelableExtra<MagicFaceTemplateModel>(
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
    }

    private val audioSwitcher by lazy { FragmentSwitcher(supportFragmentManager, R.id.fl_audio_view) }
    private val videoSwitcher by lazy { FragmentSwitcher(supportFragmentManager, R.id.fl_video_view) }
    /**
     * Set only when each fragment reports its created view, so both stay null until setupPlayers
     * has run and the fragments exist; calls through them are skipped until then.
     */
    private var musicPlayerView: FaceVideoView? = null
    private var videoPlayerView: FaceVideoView? = null
    private var videoPath = ""
    private var musicPath: String = ""
    /**
     * -1 means no downloaded track has been matched or picked yet, and this value is passed to the
     * mux worker unchanged.
     */
    private var musicId = -1
    private var selectedMusicIndex = 0
    private lateinit var musicTitleView: TextView
    private lateinit var musicButton: View
    private lateinit var backButton: View
    /**
     * Refilled in one step by the background loader in onCreate; the selector treats an empty list
     * as nothing downloaded.
     */
    private val downloadedMusics = ArrayList<DownloadMusicModel>()
    override fun getPageId(): String =
        StringDecoder.decode(byteArrayOf(), byteArrayOf())

    private fun setupPlayers() {
        val model = templateModel
        // The video path is also kept in videoPath so that closing the music dialog can reload the
        // video.
        val videoFragment = model?.videoPath?.let {
            videoPath = it
            val fragment =
                FaceVideoFragment.createInstance(
                    it
                )
            fragment.setViewCreatedListener(object : BaseFragment.OnViewCreatedListener {
                override fun onViewReady(view: View) = bindVideoPlayer(fragment, view) })
            fragment
        }
        videoSwitcher.showFragment(videoFragment)
        // The music plays through a second FaceVideoFragment created with immediatePlay = false,
        // and its sound is started from playMusic.
        val musicFragment = model?.musicUrl?.let {
            musicPath = it

            val fragment = FaceVideoFragment.createInstance(it, immediatePlay = false)
            fragment.setViewCreatedListener(object : BaseFragment.OnViewCreatedListener {
                override fun onViewReady(view: View) = bindMusicPlayer(fragment, view) })
            fragment
        }
        audioSwitcher.showFragment(musicFragment)
    }

    private fun bindVideoPlayer(
        fragment: FaceVideoFragment,
        playerView: View,
    ) {
        // The video is muted, so the audio heard comes from the separate music player.
        videoPlayerView = fragment.faceVideoView
        videoPlayerView?.setMute(true)
        fragment.faceVideoView?.setOnVideoProgressChangedListener(object : FaceVideoView.ProgressListener {
            override fun onProgressChanged(currentTime: Int, totalTime: Int) = onVideoProgressChanged(currentTime, totalTime) })
    }

    /**
     * Only position 0 matters here; each time the video reports the start, the music is reloaded
     * so both begin together.
     */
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
        fragment: FaceVideoFragment,
        playerView: View,
    ) {
        musicPlayerView = fragment.faceVideoView
    }

    private fun onOptionClicked(v: View) {
        showOptionPopup(v)
    }

    private fun enqueueMuxAndUpload() {
        val workManager = WorkManager.getInstance(this@MagicFaceTemplateActivity)
        // cancelAllWork cancels all of the app's unfinished WorkManager work before the new chain
        // is built, so an earlier chain from this screen does not run alongside it.
        workManager.cancelAllWork()
        // The mux worker receives the chosen music id and path, the template's video path and id,
        // and a boolean flag, each under a key from StringDecoder.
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
        // No input data is set on the upload request; in a then() chain WorkManager passes the mux
        // worker's output to it as input. Its id is kept so the submit screen can follow this job.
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
        // Unchanged music lets the template be submitted directly. For example, if musicUrl is
        // /a.mp3 and musicPath is still /a.mp3, the model is passed on; after picking /b.mp3, the
        // chain muxes and uploads first.
        if (templateModel?.musicUrl == musicPath) {
            MagicFaceSubmitActivity.launch(
                this@MagicFaceTemplateActivity,
                templateModel
            )
        } else {
            // enqueueMuxAndUpload has to run first because it sets uploadRequestId, which is then
            // handed to the submit screen.
            enqueueMuxAndUpload()
            MagicFaceSubmitActivity.launchWithJob(
                this@MagicFaceTemplateActivity,
                uploadRequestId
            )
        }
    }

    private fun playMusic() {
        musicPlayerView?.changeVideo(musicPath)
    }

    /**
     * The popup's delete action opens a confirmation dialog rather than deleting right away.
     */
    private fun showOptionPopup(anchor: View) {
        WeakReference(
            VideoRecordResultOptionPopWindow(this, object : VideoRecordResultOptionPopWindow.OnDeleteListener {
                override fun onDelete() {
                    showDeleteConfirm()
                }
            }),
        ).get()?.showAtAnchor(anchor)
    }

    private fun showDeleteConfirm() {
        val dialog =
            CommonConfirmDialog.createSimple(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            )
        dialog.show(
            supportFragmentManager,
            dialogTag
        )
        // The template is deleted only after the user confirms.
        dialog.setConfirmListener { deleteTemplate() }
    }

    private fun deleteTemplate() {
        // The database delete runs off the main thread, and finish() is posted to the main thread
        // afterwards whether or not a model was present.
        Executors.executeWork {
            templateModel?.let {
                AppDatabaseManager.getInstance().getMagicFaceTemplateDao().delete(it)
            }
            Executors.executeMain { finish() }
        }
    }

    private fun showMusicSelector() {
        // The list stays empty until the background load in onCreate has finished, so an early tap
        // shows a toast instead of the dialog.
        if (downloadedMusics.isEmpty()) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            // The back and music buttons are hidden while the dialog is open and are shown again
            // in onMusicDialogDismissed.
            WeakReference(RecordMusicSelectDialog.newInstance(downloadedMusics, selectedMusicIndex)).get()?.apply {
                show(supportFragmentManager, dialogTag)
                setOnSelectListener { index, model -> onMusicSelected(index, model) }
                ViewUtils.hide(backButton)
                ViewUtils.hide(musicButton)
                setDismissListener(object : BaseDialogFragment.DismissListener {
                    override fun onDismiss(dialog: DialogInterface) = onMusicDialogDismissed(dialog) })
            }
        }
    }

    /**
     * Stores the picked index, name, path and id, then reloads the music with the new path so the
     * choice can be heard at once. The model and its path must be non-null here, or the !! throws.
     */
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
        ViewUtils.show(musicButton)
        ViewUtils.show(backButton)
        // Reloads the video after the dialog closes; if the player then reports position 0,
        // onVideoProgressChanged restarts the music too.
        videoPlayerView?.changeVideo(videoPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_face_template)
        findViewById<View>(R.id.iv_back).apply {
            setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A click within 800 ms of the last accepted one is dropped unless the
                        // view is Checkable. For example, an accepted click at 10,000 ms blocks
                        // one at 10,500 ms, but one at 10,900 ms gets through. The same guard is
                        // used on the other two buttons below.
                        val currentTime = System.currentTimeMillis()
                        val lastClickTime = this@apply.getClickTime()
                        if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                            this@apply.setClickTime(currentTime)
                            onBackPressed()
                        }
                    }
                },
            )
            ViewUtils.expandTouchArea(this, 10, 5)
            backButton = this
        }
        findViewById<View>(R.id.iv_option).setOnClickListener(::onOptionClicked)
        findViewById<View>(R.id.ll_transform_making).apply {
            setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val currentTime = System.currentTimeMillis()
                        val lastClickTime = this@apply.getClickTime()
                        if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                            this@apply.setClickTime(currentTime)
                            // Reached only through the 800 ms guard, so a fast double tap does not
                            // enqueue the mux and upload chain twice.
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
                                val lastClickTime = this@apply.getClickTime()
                                if (currentTime - lastClickTime > 800L || this@apply is Checkable) {
                                    this@apply.setClickTime(currentTime)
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
        Executors.executeWork {
            val list =
                AppDatabaseManager
                    .getInstance()
                    .getDownloadMusicDao()
                    .getAll()
            downloadedMusics.clear()
            downloadedMusics.addAll(list)
            // Every entry is checked, so if several tracks share the template's path, the last one
            // wins. With no match, musicId stays -1 and the index stays 0. Only the title update
            // is posted to the main thread.
            list.forEachIndexed { index, model ->
                if (templateModel?.musicUrl == model.path) {
                    musicPath = model.path
                    musicId = model.id
                    selectedMusicIndex = index
                    Executors.executeMain { musicTitleView.text = model.name }
                }
            }
        }
        // Player setup is posted to the back button's message queue, so it runs after onCreate
        // returns rather than during it.
        backButton.post { setupPlayers() }
        // Asks MaterialTask to request the music list; this activity does not read its result
        // here.
        MaterialTask.requestMusicList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If no upload chain was enqueued, leaving the screen cancels all pending WorkManager
        // work; once an upload has been started, it is left running.
        if (uploadRequestId == null) WorkManager.getInstance(this).cancelAllWork()
    }
}

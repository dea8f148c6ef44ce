/*
 * Records a front-camera clip of a chosen length while music plays, keeps it only if ML Kit finds
 * a face in an extracted frame, and hands the clip and the selected music to a chain of
 * WorkManager jobs before opening the submit screen. The screen moves through prepare, recording,
 * success and making states, and setRecordState shows the one view group that matches.
 * MyCameraListener drives the moves from prepare to recording to success, or back to prepare. When
 * opened from a saved template, no camera is built and the screen starts in making, replaying the
 * template video muted beside its music. Two FaceVideoView players, one for picture and one for
 * sound, are swapped in through FragmentSwitcher. The companion checks permissions before
 * launching the screen.
 */
package com.lanlatec.ttmj.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.blankj.utilcode.util.FileUtils
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.ttmj.adapter.RecordCountdownTimeAdapter
import com.lanlatec.ttmj.analytics.MTFPAnalyticsUtil
import com.lanlatec.ttmj.base.BaseActivity
import com.lanlatec.ttmj.base.BaseDialogFragment
import com.lanlatec.ttmj.base.BaseFragment
import com.lanlatec.ttmj.db.AppDatabaseManager
import com.lanlatec.ttmj.db.model.DownloadMusicModel
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel
import com.lanlatec.ttmj.dialog.CommonConfirmDialog
import com.lanlatec.ttmj.dialog.RecordMusicSelectDialog
import com.lanlatec.ttmj.dialog.VideoRecordResultOptionPopWindow
import com.lanlatec.ttmj.fragment.FaceVideoFragment
import com.lanlatec.ttmj.init.MaterialTask
import com.lanlatec.ttmj.launcher.ActivityLauncher
import com.lanlatec.ttmj.network.facemerge.FaceMergeLiveData
import com.lanlatec.app.util.AppConstants
import com.lanlatec.app.util.Executors
import com.lanlatec.app.util.FragmentSwitcher
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.view.CenterLayoutManager
import com.lanlatec.ttmj.view.CenterSpacePaddingItemDecoration
import com.lanlatec.ttmj.view.FaceVideoView
import com.lanlatec.ttmj.worker.MuxAudioWorker
import com.lanlatec.ttmj.worker.QueryAuditWorker
import com.lanlatec.ttmj.worker.SubmitAuditWorker
import com.lanlatec.ttmj.worker.UploadFileWorker
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.VideoCodec
import com.otaliastudios.cameraview.size.SizeSelectors
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class FaceVideoRecordActivity : BaseActivity() {
    /**
     * Stays null when the screen is opened from a template, so every camera call goes through a
     * safe call and becomes a no-op there.
     */
    private var cameraView: CameraView? = null
    /**
     * Both players are assigned only inside view-created listeners, so calls made before a
     * fragment's view exists do nothing.
     */
    private var audioView: FaceVideoView? = null
    private var videoView: FaceVideoView? = null
    private lateinit var prepareGroup: Group
    private lateinit var startGroup: Group
    private lateinit var successGroup: Group
    private lateinit var makeGroup: Group
    private lateinit var closeView: View
    private lateinit var switchView: View
    private lateinit var musicTitleView: TextView
    private lateinit var backView: View
    private lateinit var musicView: View
    private lateinit var countdownView: TextView
    private lateinit var recordTimesView: RecyclerView
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds either the template video path or the absolute path of the last recorded file; a
     * recording with no detected face is deleted from disk.
     */
    private var videoPath = ""
    private var musicPath = ""
    /**
     * Stays -1 until the music list or the music dialog picks an entry.
     */
    private var musicId = -1
    /**
     * Updated only by onRecordTimeSelected and passed to MuxAudioWorker; the countdown instead
     * reads the adapter's selected position.
     */
    private var selectedDuration = 0
    private var recordState = STATE_PREPARE
    /**
     * Id of the last request in the most recently enqueued chain, handed to the submit screen so
     * it can follow that chain; null until a chain is enqueued.
     */
    private var workId: UUID? = null
    private var countdownAdapter: RecordCountdownTimeAdapter? = null
    /**
     * Passed to the music dialog so it opens on the current choice; only the template path and the
     * dialog change it.
     */
    private var selectedMusicIndex = 0

    private val audioSwitcher: FragmentSwitcher by lazy {
        FragmentSwitcher(supportFragmentManager, R.id.fl_audio_view)
    }

    private val videoSwitcher: FragmentSwitcher by lazy {
        FragmentSwitcher(supportFragmentManager, R.id.fl_video_view)
    }

    /**
     * Missing intent or missing extra both count as not from template.
     */
    private val isFromTemplate by lazy {
        intent?.getBooleanExtra(EXTRA_KEY, false) ?: false
    }

    /**
     * Null on the recording path; every use goes through a safe call.
     */
    private val templateModel by lazy {
        intent?.getParcelableExtra<MagicFaceTemplateModel>(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
    }

    private val musicList = ArrayList<DownloadMusicModel>()

    private val faceDetector by lazy {
        FaceDetection.getClient()
    }

    /**
     * One retriever is reused for every frame extraction and released in onDestroy.
     */
    private val metadataRetriever by lazy {
        MediaMetadataRetriever()
    }

    override fun getPageId(): String {
        return PAGE_ID
    }

    private fun cancelCountDown() {
        // Setting the field to null lets startCountDown build a fresh timer with the next duration
        // instead of restarting the old one.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // Passes the path on if a face is found in the first frame of the video, otherwise null
    private fun checkFaceInVideo(
        path: String,
        callback: (String?) -> Unit
    ) {
        // Extraction runs on the calling thread before detection starts.
        val bitmap = extractFrame(path)
        if (bitmap == null) {
            callback(null)
            return
        }
        // Rotation 0 means the frame is analysed exactly as the retriever returned it.
        val image = InputImage.fromBitmap(bitmap, 0)
        // The result arrives later through the task listeners; both a detection failure and an
        // empty face list report null.
        faceDetector.process(image)
            .addOnSuccessListener { faces ->
                callback(if (faces.isNotEmpty()) path else null)
            }
            .addOnFailureListener {
                callback(null)
            }
    }

    private fun extractFrame(path: String): Bitmap? {
        // runCatching turns any exception from setDataSource or frame extraction into null, which
        // checkFaceInVideo treats as no face.
        return runCatching {
            val retriever = metadataRetriever
            retriever.setDataSource(path)
            retriever.frameAtTime
        }.getOrNull()
    }

    private fun startUploadWork() {
        // cancelAllWork cancels every WorkManager request the app has enqueued, not only this
        // screen's, before the new chain starts.
        WorkManager.getInstance(this).cancelAllWork()
        // Two-step chain, muxing then upload; only the first request receives input, and
        // WorkManager feeds each request's output to the next as input.
        WorkManager.getInstance(this)
            .beginWith(
                OneTimeWorkRequest.Builder(MuxAudioWorker::class.java).setInputData(
                    workDataOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicPath,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to templateModel?.videoPath,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to templateModel?.id,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to true,
                    )
                ).addTag(StringDecoder.decode(byteArrayOf(), byteArrayOf())).build()
            )
            .then(
                OneTimeWorkRequest.Builder(UploadFileWorker::class.java).apply {
                    addTag(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }.build().also {
                    // workId points at the upload request, the end of this chain.
                    workId = it.id
                }
            )
            .enqueue()
    }

    /**
     * Four-step chain: mux the music into the recorded video, upload, submit for audit, then query
     * the audit result.
     */
    private fun startSubmitWork() {
        WorkManager.getInstance(this).cancelAllWork()
        WorkManager.getInstance(this)
            .beginWith(
                OneTimeWorkRequest.Builder(MuxAudioWorker::class.java).setInputData(
                    workDataOf(
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicId,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to musicPath,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to videoPath,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) to selectedDuration,
                    )
                ).build()
            )
            .then(
                OneTimeWorkRequest.Builder(UploadFileWorker::class.java).build()
            )
            .then(
                OneTimeWorkRequest.Builder(SubmitAuditWorker::class.java).build()
            )
            .then(
                OneTimeWorkRequest.Builder(QueryAuditWorker::class.java).build().also {
                    // workId is the query request, so the submit screen follows the chain to its
                    // final step.
                    workId = it.id
                }
            )
            .enqueue()
    }

    /**
     * Template with unchanged music opens the submit screen with the model and no work; template
     * with new music enqueues the upload chain first; a recording passes the workId left by
     * startSubmitWork.
     */
    private fun onSubmitClick() {
        if (isFromTemplate) {
            if (templateModel?.musicUrl == musicPath) {
                MagicFaceSubmitActivity.launch(this, templateModel)
            } else {
                // Must run before the launch on the next line, because it is what assigns workId.
                startUploadWork()
                MagicFaceSubmitActivity.launchWithJob(this, workId)
            }
        } else {
            // The callback puts the screen back to prepare and installs fresh empty players;
            // videoView and audioView are reassigned once the new fragments' views exist.
            MagicFaceSubmitActivity.goFromVideoRecord(this, workId) {
                setRecordState(STATE_PREPARE)
                videoSwitcher.removeAllFragments()
                audioSwitcher.removeAllFragments()
                val videoFragment = FaceVideoFragment.createInstance(videoUrl = "", immediatePlay = false)
                videoFragment.setViewCreatedListener {
                    videoView = videoFragment.faceVideoView
                }
                videoSwitcher.showFragment(videoFragment)
                val audioFragment = FaceVideoFragment.createInstance(videoUrl = "", immediatePlay = false)
                audioFragment.setViewCreatedListener {
                    audioView = audioFragment.faceVideoView
                }
                audioSwitcher.showFragment(audioFragment)
            }
        }
    }

    /**
     * The shared flag makes only the first emission choose a track; later emissions just refresh
     * musicList for the dialog.
     */
    private fun onMusicListLoaded(
        initialized: Ref.BooleanRef,
        latest: List<DownloadMusicModel>
    ) {
        musicList.clear()
        musicList.addAll(latest)
        if (initialized.element) {
            return
        }
        initialized.element = true
        if (isFromTemplate) {
            // If several entries share the template's music path, the last one wins; if none
            // match, musicPath keeps the value initRecordState set.
            latest.forEachIndexed { index, model ->
                if (templateModel?.musicUrl == model.path) {
                    musicPath = model.path
                    musicId = model.id
                    musicTitleView.text = model.name
                    selectedMusicIndex = index
                }
            }
        } else {
            // An empty list leaves musicPath as set before and musicId at -1.
            latest.firstOrNull()?.let { firstMusic ->
                musicPath = firstMusic.path
                musicId = firstMusic.id
                musicTitleView.text = firstMusic.name
            }
        }
    }

    private fun onRecordTimeSelected(
        layoutManager: CenterLayoutManager,
        adapter: RecordCountdownTimeAdapter,
        position: Int,
        selected: Boolean
    ) {
        // Deselection events are ignored; a selection centres the item and stores its value,
        // converted with toInt, as the duration.
        if (selected) {
            layoutManager.smoothScrollToPosition(recordTimesView, RecyclerView.State(), position)
            selectedDuration = adapter.data[position].toInt()
        }
    }

    /**
     * Needs a non-empty list, since items[0] throws otherwise; the <= test lets ties go to the
     * later item, so distances 40, 10, 10 return the third entry.
     */
    private fun findMinDuration(items: List<RecordTimeDistance>): RecordTimeDistance {
        var min = items[0]
        items.forEach {
            if (it.distanceValue <= min.distanceValue) {
                min = it
            }
        }
        return min
    }

    private fun addSpacingDecoration(rv: RecyclerView) {
        // Called from a post so the decoration is added after the RecyclerView has been laid out.
        rv.addItemDecoration(
            CenterSpacePaddingItemDecoration()
        )
    }

    private fun scrollToCenter(
        spacingCount: Ref.IntRef,
        childWidth: Ref.IntRef,
        minChildWidth: Int
    ) {
        // Clamps the chosen position between spacingCount and the last index minus spacingCount;
        // with spacingCount 0, position 7 and 5 items the target is 4.
        val targetIndex = minOf(maxOf(minChildWidth, spacingCount.element), countdownAdapter!!.itemCount - spacingCount.element - 1)
        val layoutManager = recordTimesView.layoutManager as LinearLayoutManager
        // A target that is not laid out returns early, leaving the selection unchanged.
        val targetView = layoutManager.findViewByPosition(targetIndex) ?: return
        // The caller passes half the RecyclerView width as childWidth, so x is the gap from the
        // list centre to the target's centre: centre 500, left 560, width 100 gives 110.
        val x = targetView.left - childWidth.element + targetView.width / 2
        recordTimesView.smoothScrollBy(x, 0)
        countdownAdapter!!.setSelectedPosition(targetIndex)
    }

    /**
     * Runs from a post in onCreate, after the first layout, so the list can scroll and the player
     * containers exist.
     */
    private fun initRecordState(layoutManager: CenterLayoutManager) {
        if (isFromTemplate) {
            setRecordState(STATE_MAKING)
            // A null template video path passes null to showFragment and leaves videoPath
            // unchanged.
            val videoPath = templateModel?.videoPath
            videoSwitcher.showFragment(videoPath?.let {
                this.videoPath = it
                FaceVideoFragment.createInstance(
                    videoUrl = it,
                    immediatePlay = true
                ).also { videoFragment ->
                    videoFragment.setViewCreatedListener {
                        videoView = videoFragment.faceVideoView
                        videoView?.setMute(true)
                        // The wrapper fills the first argument with currentTime, so the music
                        // restarts whenever the template video is back at time 0, keeping sound in
                        // step with each loop.
                        videoFragment.faceVideoView?.setOnVideoProgressChangedListener { percent, currtime ->
                            if (percent == 0) {
                                playAudio()
                            }
                        }
                    }
                }
            })
            val musicPath = templateModel?.musicUrl
            audioSwitcher.showFragment(musicPath?.let {
                this.musicPath = it
                FaceVideoFragment.createInstance(
                    videoUrl = it, immediatePlay = false
                ).also { audioFragment ->
                    audioFragment.setViewCreatedListener {
                        audioView = audioFragment.faceVideoView
                    }
                }
            })
        } else {
            // This value is used as an adapter position for both the selection and the scroll.
            val defaultDuration = AppConstants.解码
            countdownAdapter?.setSelectedPosition(defaultDuration)
            layoutManager.smoothScrollToPosition(
                recordTimesView,
                RecyclerView.State(),
                defaultDuration,
            )
            setRecordState(STATE_PREPARE)
            videoSwitcher.showFragment(
                FaceVideoFragment.createInstance(
                    videoUrl = "", immediatePlay = false
                ).also { videoFragment ->
                    videoFragment.setViewCreatedListener {
                        videoView = videoFragment.faceVideoView
                        videoView?.setMute(true)
                        videoFragment.faceVideoView?.setOnVideoProgressChangedListener { percent, currtime ->
                            if (percent == 0 && recordState == STATE_SUCCESS) {
                                playAudio()
                            }
                        }
                    }
                }
            )
            audioSwitcher.showFragment(
                FaceVideoFragment.createInstance(
                    videoUrl = "", immediatePlay = false
                ).also { audioFragment ->
                    audioFragment.setViewCreatedListener {
                        audioView = audioFragment.faceVideoView
                    }
                }
            )
        }
    }

    private fun observeMergeResult(liveData: FaceMergeLiveData?) {
        liveData?.observe(this) {
        }
    }

    private fun stopAudio() {
        // Clearing the source before pausing means the next playAudio loads the track from the
        // start.
        audioView?.changeVideo("")
        audioView?.pausePlayback()
    }

    private fun stopVideo() {
        videoView?.pausePlayback()
    }

    private fun playAudio() {
        // Also serves as a restart: calling it again reloads musicPath, which is how loops and new
        // music choices are synced.
        audioView?.changeVideo(musicPath)
    }

    private fun playVideo() {
        videoView?.changeVideo(videoPath)
    }

    // Stops a running recording, otherwise goes back to the prepare state
    private fun cancelRecording() {
        if (cameraView?.isTakingVideo == true) {
            // Stopping an ongoing recording reaches onVideoTaken with REASON_USER, which deletes
            // the clip and resets to prepare.
            cameraView?.stopVideo()
        } else {
            setRecordState(STATE_PREPARE)
            // From a finished clip, the reset also cancels any chain already enqueued.
            WorkManager.getInstance(this).cancelAllWork()
        }
    }

    /**
     * Confirming discards the clip's pending work and returns to prepare; the screen stays open.
     */
    private fun showExitConfirm() {
        val dialog = WeakReference(
            CommonConfirmDialog.newInstance(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                StringDecoder.decode(byteArrayOf(), byteArrayOf())
            )
        ).get()
        dialog?.let {
            it.show(supportFragmentManager, DIALOG_TAG)
            it.setConfirmListener {
                // Clears the state and cancels every WorkManager request, as cancelRecording does.
                setRecordState(STATE_PREPARE)
                WorkManager.getInstance(this).cancelAllWork()
            }
        }
    }

    private fun showResultOptions(v: View) {
        WeakReference(
            VideoRecordResultOptionPopWindow(this, object : VideoRecordResultOptionPopWindow.OnDeleteListener {
                override fun onDelete() {
                    showDeleteTemplateDialog()
                }
            })
        ).get()?.showAtAnchor(v)
    }

    /**
     * Confirming deletes the template record and closes the screen, both inside
     * Executors.executeWork; finish runs even when there is no template.
     */
    private fun showDeleteTemplateDialog() {
        val dialog = CommonConfirmDialog.newInstance(
            StringDecoder.decode(byteArrayOf(), byteArrayOf()),
            StringDecoder.decode(byteArrayOf(), byteArrayOf())
        )
        dialog.show(supportFragmentManager, DIALOG_TAG)
        dialog.setConfirmListener {
            Executors.executeWork {
                templateModel?.let {
                    AppDatabaseManager.getInstance().getMagicFaceTemplateDao().delete(it)
                }
                finish()
            }
        }
    }

    private fun showMusicSelectDialog() {
        // With no downloaded music a toast is shown and no dialog opens.
        if (musicList.isEmpty()) {
            ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            return
        }
        WeakReference(RecordMusicSelectDialog.newInstance(musicList, selectedMusicIndex)).get()?.apply {
            show(supportFragmentManager, DIALOG_TAG)
            // Selecting a track applies it at once and plays it; both non-null assertions throw if
            // the dialog reports a null track.
            setOnSelectListener { changeIndex, selectedMusic ->
                this@FaceVideoRecordActivity.selectedMusicIndex = changeIndex
                musicTitleView.text = selectedMusic?.name
                musicPath = selectedMusic?.path!!
                musicId = selectedMusic!!.id
                playAudio()
            }
            // The navigation controls are hidden while the dialog is open and restored per state
            // when it closes.
            ViewUtils.hide(backView)
            ViewUtils.hide(closeView)
            ViewUtils.hide(switchView)
            ViewUtils.hide(musicView)
            setOnDismissListener {
                ViewUtils.show(musicView)
                // In making the back button returns and the video replays; in other states close
                // and switch return and the music preview stops.
                if (recordState == STATE_MAKING) {
                    ViewUtils.show(backView)
                    playVideo()
                } else {
                    ViewUtils.show(closeView)
                    ViewUtils.show(switchView)
                    stopAudio()
                }
            }
        }
    }

    private fun startCountDown(duration: Long) {
        // The timer is built once and reused while non-null; its finish callback clears it, so
        // each later recording gets a timer with its own duration.
        if (countDownTimer == null) {
            countDownTimer = RecordCountDownTimer(countdownView, duration) {
                cancelCountDown()
            }
        }
        countDownTimer?.start()
    }

    private fun setRecordState(state: Int) {
        // Exactly one of the four groups is visible after each call; an unknown state only updates
        // recordState.
        recordState = state
        when (state) {
            STATE_PREPARE -> {
                // Prepare and recording silence both players; success and making leave playback to
                // their callers.
                stopAudio()
                stopVideo()
                ViewUtils.hide(makeGroup)
                ViewUtils.hide(startGroup)
                ViewUtils.hide(successGroup)
                ViewUtils.show(prepareGroup)
            }
            STATE_RECORDING -> {
                stopAudio()
                stopVideo()
                ViewUtils.hide(makeGroup)
                ViewUtils.hide(prepareGroup)
                ViewUtils.hide(successGroup)
                ViewUtils.show(startGroup)
            }
            STATE_SUCCESS -> {
                ViewUtils.hide(makeGroup)
                ViewUtils.hide(prepareGroup)
                ViewUtils.hide(startGroup)
                ViewUtils.show(successGroup)
            }
            STATE_MAKING -> {
                ViewUtils.hide(prepareGroup)
                ViewUtils.hide(startGroup)
                ViewUtils.hide(successGroup)
                ViewUtils.show(makeGroup)
            }
        }
    }

    override fun onBackPressed() {
        // No branch matches recording, so the back key does nothing while the camera records.
        when (recordState) {
            STATE_PREPARE -> super.onBackPressed()
            STATE_SUCCESS -> showExitConfirm()
            STATE_MAKING -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_video_record)
        prepareGroup = findViewById(R.id.group_prepare)
        startGroup = findViewById(R.id.group_start)
        successGroup = findViewById(R.id.group_success)
        makeGroup = findViewById(R.id.group_make)
        // The camera is created only for new recordings; template mode never opens it.
        if (!isFromTemplate) {
            cameraView = CameraView(this).apply {
                setLifecycleOwner(this@FaceVideoRecordActivity)
                addCameraListener(MyCameraListener())
                setFacing(Facing.FRONT)
                // The recording has no microphone track; the chosen music path is handed to
                // MuxAudioWorker instead.
                setAudio(Audio.OFF)
                setEngine(Engine.CAMERA2)
                setMode(Mode.VIDEO)
                setUseDeviceOrientation(false)
                setPreviewFrameRateExact(true)
                setPreviewFrameRate(25f)
                setVideoCodec(VideoCodec.H_264)
                // Chooses the smallest size at least 720 wide and 1080 tall; the same selector is
                // used for recording so the clip matches the preview.
                val previewSize = SizeSelectors.and(SizeSelectors.minWidth(720), SizeSelectors.minHeight(1080), SizeSelectors.smallest())
                setPreviewStreamSize(previewSize)
                setVideoSize(previewSize)
            }
            findViewById<FrameLayout>(R.id.camera_layout).addView(cameraView)
        }
        val closeTarget = findViewById<View>(R.id.iv_close)
        // The close button finishes the screen directly in every state, without the exit
        // confirmation.
        closeTarget.setOnThrottledClickListener(800L) {
            finish()
        }
        ViewUtils.expandTouchArea(closeTarget, 10, 5)
        closeView = closeTarget
        findViewById<View>(R.id.iv_option).setOnClickListener {
            showResultOptions(it)
        }
        val recordStartTarget = findViewById<View>(R.id.iv_record_start)
        recordStartTarget.setOnClickListener(RecordClickListener(recordStartTarget, 800L, this))
        val switchTarget = findViewById<View>(R.id.ll_switch)
        switchTarget.setOnThrottledClickListener(800L) {
            cameraView?.toggleFacing()
        }
        switchView = switchTarget
        val musicTitleTarget = findViewById<TextView>(R.id.tv_music_title)
        musicTitleTarget.setFocusable(true)
        musicTitleTarget.setFocusableInTouchMode(true)
        // Selecting the focusable title lets a marquee ellipsis scroll a long music name.
        musicTitleTarget.isSelected = true
        musicTitleView = musicTitleTarget
        // Created once here and shared by every emission of the music observer, which is what
        // limits the initial selection to the first list.
        val musicListLiveDataInitialized = Ref.BooleanRef()
        AppDatabaseManager.getInstance()
            .getDownloadMusicDao()
            .observeAll()
            .observe(this) { list ->
                onMusicListLoaded(musicListLiveDataInitialized, list)
            }
        val musicTarget = findViewById<View>(R.id.ll_music)
        musicTarget.setOnThrottledClickListener(800L) {
            showMusicSelectDialog()
        }
        musicView = musicTarget
        val backTarget = findViewById<View>(R.id.iv_back)
        backTarget.setOnThrottledClickListener(800L) {
            onBackPressed()
        }
        ViewUtils.expandTouchArea(backTarget, 10, 5)
        backView = backTarget
        val recordReshootTarget = findViewById<View>(R.id.ll_record_reshoot)
        recordReshootTarget.setOnThrottledClickListener(800L) {
            cancelRecording()
        }
        countdownView = findViewById(R.id.tv_countdown_time)
        val transformTarget = findViewById<View>(R.id.ll_transform)
        // startSubmitWork must run first so onSubmitClick hands over the id of the chain just
        // enqueued.
        transformTarget.setOnThrottledClickListener(800L) {
            startSubmitWork()
            onSubmitClick()
        }
        val submitTarget = findViewById<View>(R.id.ll_transform_making)
        submitTarget.setOnThrottledClickListener(800L) {
            onSubmitClick()
        }
        val countdownLayoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        countdownAdapter = RecordCountdownTimeAdapter()
        // The listener reads the adapter through the field, which is assigned on the line above.
        countdownAdapter!!.setOnSelectChangedListener { index, selected ->
            onRecordTimeSelected(countdownLayoutManager, countdownAdapter!!, index, selected)
        }
        val recordTimesTarget = findViewById<RecyclerView>(R.id.rv_record_times)
        recordTimesTarget.setAdapter(countdownAdapter)
        recordTimesTarget.setLayoutManager(countdownLayoutManager)
        recordTimesTarget.post {
            addSpacingDecoration(recordTimesTarget)
        }
        // These refs persist across listener calls; minSpaceCount is not reassigned here, so the
        // clamp's lower bound stays 0.
        val minSpaceCount = Ref.IntRef()
        val minSpaceWidth = Ref.IntRef()
        // One-shot flag so the scroll listener is added on the first global layout only.
        val spaceCount = Ref.BooleanRef()
        val distances = Ref.ObjectRef<ArrayList<RecordTimeDistance>>()
        distances.element = ArrayList()
        DecelerateInterpolator()
        // After the first layout, snaps the item nearest to the center whenever scrolling stops
        recordTimesTarget.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (spaceCount.element) {
                    return
                }
                spaceCount.element = true
                // The list's horizontal centre is captured once; later width changes are not
                // picked up.
                minSpaceWidth.element = recordTimesTarget.width / 2
                recordTimesTarget.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Snapping waits until scrolling has fully stopped, including the snap's
                        // own smooth scroll.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            return
                        }
                        distances.element.clear()
                        // Only children currently attached are measured: with centre 500, a child
                        // at left 450 and width 120 has centre 510 and distance 10.
                        for (index in 0 until recyclerView.childCount) {
                            val child = recyclerView.getChildAt(index)
                            distances.element.add(
                                RecordTimeDistance(
                                    recyclerView.getChildAdapterPosition(child),
                                    abs(child.left + child.width / 2 - minSpaceWidth.element)
                                )
                            )
                        }
                        // The emptiness check is required because findMinDuration reads the first
                        // item.
                        if (distances.element.isNotEmpty()) {
                            scrollToCenter(minSpaceCount, minSpaceWidth, findMinDuration(distances.element).position)
                        }
                    }
                })
            }
        })
        recordTimesView = recordTimesTarget
        // The values of AppConstants.retryDelays become the selectable durations, each read as
        // seconds by onVideoRecordingStart.
        countdownAdapter?.setList(AppConstants.retryDelays)
        // Deferred with a post so the initial scroll and fragment setup happen after the first
        // layout pass.
        closeView.post { initRecordState(countdownLayoutManager) }
        mergeViewModel.observeMergeResult().observe(this) { liveData ->
            observeMergeResult(
                liveData
            )
        }
        MaterialTask.requestMusicList()
    }

    override fun onDestroy() {
        // Touching the lazy retriever here creates it if no frame was ever extracted, only to
        // release it.
        super.onDestroy()
        cameraView?.destroy()
        cancelCountDown()
        metadataRetriever.release()
        // Leaving the screen cancels every WorkManager request the app has enqueued.
        WorkManager.getInstance(this).cancelAllWork()
    }

    override fun onPause() {
        super.onPause()
        MTFPAnalyticsUtil.onPageEnd(PAGE_ID)
        cameraView?.close()
        // Music keeps playing across a pause only in success and making, where it follows the
        // video preview.
        if (recordState == STATE_PREPARE || recordState == STATE_RECORDING) {
            stopAudio()
        }
    }

    override fun onResume() {
        super.onResume()
        MTFPAnalyticsUtil.onPageBegin(PAGE_ID)
        when (recordState) {
            STATE_PREPARE, STATE_RECORDING -> {
                // The camera is reopened only in prepare and recording, and only if it is not
                // already open.
                if (cameraView?.isOpened != true) {
                    cameraView?.open()
                }
            }
            STATE_SUCCESS, STATE_MAKING -> {
                cameraView?.close()
            }
        }
    }

    private inner class MyCameraListener : CameraListener() {
        override fun onVideoRecordingStart() {
            // Starts the countdown from the adapter's selected value in seconds, so 15 becomes
            // 15000 ms; an out-of-range position starts no countdown.
            setRecordState(STATE_RECORDING)
            countdownAdapter?.let { adapter ->
                adapter.data.getOrNull(adapter.getSelectedPosition())?.let { duration ->
                    startCountDown(duration * 1000L)
                }
            }
            playAudio()
        }

        override fun onVideoTaken(result: VideoResult) {
            // A user stop discards the clip and its work; any other termination reason goes on to
            // the face check.
            if (result.terminationReason == VideoResult.REASON_USER) {
                setRecordState(STATE_PREPARE)
                FileUtils.delete(result.file)
                WorkManager.getInstance(this@FaceVideoRecordActivity).cancelAllWork()
                return
            }
            stopAudio()
            videoPath = result.file.absolutePath
            // The face check finishes later in a task listener; with no face the file is deleted
            // and the screen returns to prepare.
            checkFaceInVideo(videoPath) { path ->
                if (path == null) {
                    FileUtils.delete(videoPath)
                    setRecordState(STATE_PREPARE)
                } else {
                    setRecordState(STATE_SUCCESS)
                    playVideo()
                }
            }
        }

        override fun onCameraError(exception: CameraException) {
            // On a camera error the countdown and recording are stopped and the screen returns to
            // prepare before the error is logged.
            super.onCameraError(exception)
            cancelCountDown()
            cameraView?.stopVideo()
            setRecordState(STATE_PREPARE)
            Logger.error(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                "${TAG_ERROR}${exception}"
            )
        }
    }

    /**
     * Pairs an adapter position with the pixel gap between that child's centre and the list
     * centre.
     */
    private class RecordTimeDistance(val position: Int, val distanceValue: Int)

    private class RecordCountDownTimer(
        private val countdownText: TextView,
        private val durationMillis: Long,
        private val onFinishedCallback: (() -> Unit)? = null
    ) : CountDownTimer(durationMillis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Counts up rather than down: 15000 ms total with 12000 ms left shows 3 seconds.
            val elapsedSeconds = (durationMillis - millisUntilFinished) / 1000
            countdownText.text = TIMER_TEXT_PREFIX + elapsedSeconds
        }

        override fun onFinish() {
            onFinishedCallback?.invoke()
        }
    }

    companion object {
        @JvmField
        val EXTRA_KEY: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        /**
         * Values kept by recordState and matched by setRecordState, onBackPressed and onResume.
         */
        private const val STATE_PREPARE = 1
        private const val STATE_RECORDING = 2
        private const val STATE_SUCCESS = 3
        private const val STATE_MAKING = 4
        private val DIALOG_TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val TAG_ERROR: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val TIMER_TEXT_PREFIX: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val CONFIRM_DIALOG_TAG: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())
        private val PAGE_ID: String = StringDecoder.decode(byteArrayOf(), byteArrayOf())

        // For SubmitClickListener, SubmitButtonClickListener and DeleteTemplateAction (group B3)
        fun onSubmitClickFor(activity: FaceVideoRecordActivity) = activity.onSubmitClick()
        fun getTemplateModelOf(activity: FaceVideoRecordActivity): MagicFaceTemplateModel? = activity.templateModel

        fun startWithCallback(
            activity: FragmentActivity,
            isFromTemplate: Boolean = false,
            templateModel: MagicFaceTemplateModel? = null,
            callback: (() -> Unit)? = null
        ) {
            // The callback runs before, and regardless of, the permission result.
            callback?.invoke()
            checkPermissionAndLaunch(isFromTemplate, activity, templateModel)
        }

        private fun checkPermissionAndLaunch(
            isFromTemplate: Boolean,
            activity: FragmentActivity,
            templateModel: MagicFaceTemplateModel?
        ) {
            // Template mode opens without requesting permissions because no camera is used there.
            if (isFromTemplate) {
                launchIntent(activity, isFromTemplate, templateModel)
            } else {
                XXPermissions.with(activity)
                    .permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .permission(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                    .request(object : OnPermissionCallback {
                        private fun openPermissionSettings(
                            activity: FragmentActivity,
                            permissions: List<String>,
                            isFromTemplate: Boolean,
                            templateModel: MagicFaceTemplateModel?
                        ) {
                            // Returns to launching only if the permissions are granted on the
                            // settings page; a denial there does nothing.
                            XXPermissions.startPermissionActivity(activity, permissions, object : OnPermissionPageCallback {
                                override fun onGranted() {
                                    launchIntent(activity, isFromTemplate, templateModel)
                                }

                                override fun onDenied() {}
                            })
                        }

                        // Acts only when the list contains the one decoded permission and never is
                        // true, offering a dialog whose confirm opens the settings page; every
                        // other case does nothing.
                        override fun a(permissions: MutableList<String>?, never: Boolean) {
                            if (permissions != null && permissions.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                                if (never) {
                                    val dialog = CommonConfirmDialog.newInstance(
                                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                                        StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                                        ""
                                    )
                                    dialog.show(activity.supportFragmentManager, CONFIRM_DIALOG_TAG)
                                    dialog.setConfirmListener {
                                        openPermissionSettings(activity, permissions, isFromTemplate, templateModel)
                                    }
                                }
                            }
                        }

                        override fun b(permissions: MutableList<String>?, all: Boolean) {
                            // Launches only when the granted list contains that decoded
                            // permission; the all flag is not read.
                            if (permissions != null && permissions.contains(StringDecoder.decode(byteArrayOf(), byteArrayOf()))) {
                                launchIntent(activity, isFromTemplate, templateModel)
                            }
                        }
                    })
            }
        }

        private fun launchIntent(activity: FragmentActivity, isFromTemplate: Boolean, templateModel: MagicFaceTemplateModel?) {
            val intent = Intent(activity, FaceVideoRecordActivity::class.java).apply {
                // EXTRA_KEY carries the boolean that isFromTemplate reads back.
                putExtra(EXTRA_KEY, isFromTemplate)
                putExtra(StringDecoder.decode(byteArrayOf(), byteArrayOf()), templateModel)
            }
            ActivityLauncher.startActivity(activity, intent)
        }

        // Access to the screen's parts for its click listeners and callbacks (RecordClickListener etc.)
        fun getCameraViewOf(activity: FaceVideoRecordActivity): CameraView? = activity.cameraView
        /**
         * Accessors that let code outside the class reach the screen's private state and actions.
         */
        fun getCountdownAdapterOf(activity: FaceVideoRecordActivity): RecordCountdownTimeAdapter? = activity.countdownAdapter
        fun cancelRecordingFor(activity: FaceVideoRecordActivity) = activity.cancelRecording()
        fun showMusicSelectDialogFor(activity: FaceVideoRecordActivity) = activity.showMusicSelectDialog()
        fun setRecordStateFor(activity: FaceVideoRecordActivity, state: Int) = activity.setRecordState(state)
        fun playVideoFor(activity: FaceVideoRecordActivity) = activity.playVideo()
        fun startSubmitWorkFor(activity: FaceVideoRecordActivity) = activity.startSubmitWork()
    }
}

// Lambda forms of the listener interfaces this screen sets
private fun BaseDialogFragment.setOnDismissListener(action: () -> Unit) =
    setDismissListener(object : BaseDialogFragment.DismissListener { override fun onDismiss(dialog: DialogInterface) = action() })

/**
 * Adapts the listener interface so call sites can pass a plain lambda.
 */
private fun BaseFragment.setViewCreatedListener(action: () -> Unit) =
    setViewCreatedListener(object : BaseFragment.OnViewCreatedListener { override fun onViewReady(view: View) = action() })

private fun FaceVideoView.setOnVideoProgressChangedListener(action: (Int, Int) -> Unit) =
    setOnVideoProgressChangedListener(object : FaceVideoView.ProgressListener {
        // Forwards currentTime as the first argument, which is the value the callers compare with
        // 0.
        override fun onProgressChanged(currentTime: Int, totalTime: Int) = action(currentTime, totalTime)
    })

// Ignores clicks that follow the previous accepted click within the given interval
private inline fun View.setOnThrottledClickListener(intervalMillis: Long, crossinline action: (View) -> Unit) {
    // Captures the receiver so the action gets the view the listener was set on, not the clicked
    // view argument.
    val target = this
    setOnClickListener(object : View.OnClickListener {
        // Starts at 0, so a first click normally passes; with 800 ms, clicks at 1000, 1500 and
        // 1900 run at 1000 and 1900 only.
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime >= intervalMillis) {
                lastClickTime = now
                action(target)
            }
        }
    })
}

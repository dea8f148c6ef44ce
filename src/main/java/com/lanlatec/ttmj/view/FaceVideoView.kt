/*
 * Wraps a video player, a cover image and a play icon in one frame, and drives them from lifecycle
 * events, player state callbacks and cache callbacks. Callers configure it through startVideo or
 * setupFromBundle, which resolve the playable URL, register for cache updates and read the display
 * flags; after bindLifecycle, ON_RESUME starts playback and ON_PAUSE pauses it. onPlayStateChanged
 * turns player states into loading-listener calls, cover and icon visibility, and up to three
 * automatic retries after errors. The shared flags isResume and isPrepared decide whether a
 * freshly prepared video keeps playing and whether a tap toggles playback. onDestroy, also reached
 * through release, gives up audio focus, stops progress polling, releases the player and drops
 * cache listeners.
 */
package com.lanlatec.ttmj.view

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.image.loadWithOptions
import com.danikula.videocache.CacheListener
import com.danikula.videocache.CacheInfo
import com.renvozo.library.application.BaseApplication
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.StringDecoder
import com.lanlatec.app.util.Logger
import com.lanlatec.app.util.StoragePaths
import com.lanlatec.app.util.ToastUtil
import com.lanlatec.app.util.ViewUtils
import com.lanlatec.ttmj.util.videocache.ProxyCacheManager
import java.util.concurrent.atomic.AtomicInteger
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * 自定义视频播放器View，支持封面、加载、进度回调、缓存、生命周期管理等。
 */
class FaceVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver, BaseVideoView.OnStateChangeListener, CacheListener {

    /**
     * 视频播放器实例，封装底层播放器操作
     */
    private var videoView: MyVideoView
    /**
     * setPlayIconVisibility changes this icon only when showControls is set, but STATE_BUFFERING
     * hides it directly regardless of that flag.
     */
    var ivControlPlay: ImageView
    private var coverImage: ImageView
    private val gestureDetector: GestureDetectorCompat

    private var audioManager: AudioManager? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * Counts automatic retries after STATE_ERROR; once it reaches 3, further errors show a toast
     * instead of retrying.
     */
    private val count = AtomicInteger(0)
    /**
     * True between ON_RESUME and ON_PAUSE; a video that finishes preparing while this is false is
     * paused at once.
     */
    private var isResume = false
    /**
     * Set only when a video becomes prepared while resumed; it gates tap-to-toggle and showing the
     * play icon on pause.
     */
    private var isPrepared = false
    /**
     * Read from the bundle; when true, onCreate skips the audio focus request and every play state
     * change forces the volume to zero.
     */
    private var isSilent = false
    private var showControls = false
    private var showProgress = false
    private var loadingListener: LoadingListener? = null
    private var progressListener: ProgressListener? = null
    private var onVideoRenderingStartListener: RenderingStartListener? = null

    var videoUrl = ""
    /**
     * At 50 ms the progress listener is called about 20 times per second while playing.
     */
    private val progressInterval = 50L // 0.05 sec
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    /**
     * Caller-supplied index, -1 when not given; it tags log lines and is passed to
     * onRenderingStart.
     */
    private var position = -1
    /**
     * Builds a runnable that reposts itself on the main looper every progressInterval; it reports
     * position and duration, narrowed to Int, only while playing. Only onDestroy removes its
     * callbacks.
     */
    private fun startProgressTimer() {
        progressRunnable = Runnable {
            if (videoView.isPlaying) {
                progressListener?.onProgressChanged(
                    videoView.currentPosition.toInt(),
                    videoView.duration.toInt()
                )
            }
            // Reposting even when not playing keeps the loop alive, so reporting carries on after
            // a pause without restarting the timer.
            progressHandler?.postDelayed(progressRunnable!!, progressInterval)
        }
        progressHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed(progressRunnable!!, progressInterval)
        }
    }

    /**
     * 设置播放按钮的可见性
     */
    private fun setPlayIconVisibility(visibility: Boolean) {
        // With controls disabled the icon is left in whatever state it already has.
        if (!showControls) return
        if (visibility) {
            ViewUtils.setVisible(ivControlPlay)
        } else {
            ViewUtils.setGone(ivControlPlay)
        }
    }

    init {
        // Inflated without a parent and then added, so the layout's root becomes the single child
        // of this frame.
        val rootView = View.inflate(context, R.layout.layout_face_video_view, null)
        addView(rootView)
        videoView = rootView.findViewById(R.id.mt_video_view)
        ViewUtils.setVisible(videoView)
        // Routes every player state change into onPlayStateChanged and onPlayerStateChanged below.
        videoView.setOnStateChangeListener(this)
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        // The player's own focus handling is turned off; focus is requested in onCreate instead.
        videoView.setEnableAudioFocus(false)
        ivControlPlay = rootView.findViewById(R.id.iv_control_play)
        coverImage = rootView.findViewById(R.id.iv_cover)
        // Returning true for every event lets the detector see whole gestures from down to up,
        // which tap detection needs; this view therefore consumes all touches.
        setOnTouchListener { v, event -> onViewTouch(event) }
        gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                return super.onDoubleTap(e)
            }

            // Fires only after the double-tap timeout passes with no second tap, so a toggle
            // follows a tap after a short delay.
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                if (isPrepared && showControls) {
                    togglePlayback()
                }
                return super.onSingleTapConfirmed(e)
            }
        })
    }

    /**
     * 处理触摸事件
     */
    private fun onViewTouch(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * 获取音频聚焦监听器
     */
    private fun getOnAudioFocusChangeListener(): AudioManager.OnAudioFocusChangeListener {
        // Created lazily and cached so request and abandon receive the same listener instance,
        // which is how AudioManager matches the two calls.
        if (audioFocusListener == null) {
            audioFocusListener = AudioManager.OnAudioFocusChangeListener {
                onAudioFocusChange(it)
            }
        }
        return audioFocusListener!!
    }

    /**
     * 切换播放状态
     */
    private fun togglePlayback() {
        if (videoView.isPlaying) {
            pausePlayback()
        } else {
            startPlayback()
        }
    }

    /**
     * 音频聚焦变化回调，仅输出日志
     */
    private fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are only logged; playback is not paused or resumed here.
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + focusChange)
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            }
        }
    }

    /**
     * 跳转到指定时间
     */
    fun seekTo(time: Long) {
        videoView.seekTo(time)
    }

    /**
     * 开始播放
     */
    fun startPlayback() {
        // The URL is set again before each start, so playback works after resetPlayer or on the
        // first call; videoUrl must already be set through startVideo, setupFromBundle or
        // changeVideo.
        videoView.setUrl(videoUrl)
        videoView.start()
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        videoView.pause()
    }

    /**
     * 获取静音状态
     */
    fun isMuted() = videoView.isMute

    /**
     * 设置静音状态
     */
    fun setMute(isMute: Boolean) {
        videoView.isMute = isMute
    }

    /**
     * 缓存监听回调，输出缓存信息
     */
    override fun onCacheAvailable(file: CacheInfo) {
        Logger.verbose(
            TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + file.cachedBytes +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + file.totalBytes
        )
    }

    /**
     * 绑定生命周期观察者
     */
    fun bindLifecycle(lifeOwner: LifecycleOwner?) {
        // A null owner is ignored, so nothing is observed and the lifecycle callbacks must be
        // called by hand.
        lifeOwner?.lifecycle?.addObserver(this)
    }

    /**
     * 解绑生命周期观察者
     */
    fun unbindLifecycle(lifeOwner: LifecycleOwner?) {
        lifeOwner?.lifecycle?.removeObserver(this)
    }

    /**
     * 生命周期事件回调：onCreate
     * 请求音频焦点，保证播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Silent videos never request audio focus.
        if (isSilent) return
        audioManager = (BaseApplication.getApplication()
            .getSystemService(StringDecoder.decode(byteArrayOf(), byteArrayOf())) as AudioManager?)
            ?: throw NullPointerException(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        // Asks for transient focus on the music stream up to 10 times and stops at the first
        // grant; if none is granted, the method returns with no further action.
        repeat(10) {
            val result = audioManager?.requestAudioFocus(
                getOnAudioFocusChangeListener(),
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                return
            }
        }
    }

    /**
     * 生命周期事件回调：onDestroy
     * 释放资源，移除监听器
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
        // Abandons with the cached listener, then clears both fields so a later onCreate starts
        // fresh.
        audioManager?.abandonAudioFocus(getOnAudioFocusChangeListener())
        audioManager = null
        audioFocusListener = null
        // Passing null removes every pending progress runnable, which ends the self-reposting
        // loop.
        progressHandler?.removeCallbacksAndMessages(null)
        progressHandler = null
        videoView.release()
        ProxyCacheManager.getInstance().clearCacheListeners(this)
    }

    /**
     * 生命周期事件回调：onPause
     * 暂停播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
        // Clearing isResume first means a prepare that completes after this pause is also paused.
        isResume = false
        pausePlayback()
    }

    /**
     * 播放状态变化回调
     */
    override fun onPlayStateChanged(playState: Int) {
        Logger.verbose(
            TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + playState
        )
        // Silence is reapplied on every state change, so it still holds after a reset or retry.
        if (isSilent) {
            videoView.setVolume(0f, 0f)
        }
        when (playState) {
            VideoView.STATE_ERROR -> {
                Logger.error(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                // With count at 0, 1 and 2 the player is reset and restarted, giving three
                // retries; the fourth error shows the toast.
                if (count.get() < 3) {
                    Logger.error(
                        TAG,
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position +
                            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + count.get()
                    )
                    count.incrementAndGet()
                    // Reset shows the cover again; startPlayback then sets the URL and starts
                    // over.
                    resetPlayer()
                    startPlayback()
                } else {
                    ToastUtil.showToast(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
                }
            }

            // Idle and preparing both report loading as true.
            VideoView.STATE_IDLE, VideoView.STATE_PREPARING -> {
                loadingListener?.onLoadingChanged(true)
            }

            VideoView.STATE_PREPARED -> {
                loadingListener?.onLoadingChanged(false)
                Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                // Not resumed, so the video is paused right after preparing and isPrepared stays
                // false, which keeps taps from toggling.
                if (!isResume) {
                    pausePlayback()
                } else {
                    Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                    isPrepared = true
                }
            }

            // Playing hides the cover and play icon and reports the start of rendering with the
            // stored position.
            VideoView.STATE_PLAYING -> {
                ViewUtils.setGone(coverImage)
                setPlayIconVisibility(false)
                onVideoRenderingStartListener?.onRenderingStart(position)
            }

            VideoView.STATE_PAUSED -> {
                // Pauses caused by the lifecycle happen with isResume false, so only user-visible
                // pauses show the icon.
                if (isResume && isPrepared) {
                    setPlayIconVisibility(true)
                }
            }

            VideoView.STATE_BUFFERING -> {
                Logger.verbose(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                ViewUtils.setGone(ivControlPlay)
                // Buffering at position 0 with some data already buffered reports not loading;
                // buffering mid-video, say at 30 s, reports loading.
                if (videoView.currentPosition == (0).toLong() && videoView.bufferedPercentage != 0) {
                    loadingListener?.onLoadingChanged(false)
                } else {
                    loadingListener?.onLoadingChanged(true)
                }
            }

            VideoView.STATE_BUFFERED -> {
                Logger.verbose(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
                loadingListener?.onLoadingChanged(false)
            }
        }
    }

    /**
     * 播放器内部状态变化回调
     */
    override fun onPlayerStateChanged(playerState: Int) {
        Logger.verbose(
            TAG,
            StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position +
                StringDecoder.decode(byteArrayOf(), byteArrayOf()) + playerState
        )
    }

    /**
     * 生命周期事件回调：onResume
     * 恢复播放
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.debug(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
        isResume = true
        startPlayback()
    }

    /**
     * 配置参数初始化
     */
    fun setupFromBundle(bundle: Bundle?) {
        // Drops the listener registered under the current videoUrl before reading the new
        // configuration.
        ProxyCacheManager.getInstance().unregisterCacheListener(
            this, videoUrl
        )
        bundle?.let { bd ->
            position = bd.getInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), -1)
            bd.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))?.let { url ->
                val rootDir = StoragePaths.getExternalRoot()
                // URLs under the external storage root are treated as local files and played
                // directly; any other URL goes through the cache proxy.
                videoUrl = if (url.startsWith(rootDir)) {
                    url
                } else {
                    ProxyCacheManager.getInstance().getCachedUrl(url)
                }
                Logger.verbose(
                    TAG,
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + url +
                        StringDecoder.decode(byteArrayOf(), byteArrayOf()) + videoUrl
                )
                // Registers for cache updates under the URL as given, before proxy resolution.
                ProxyCacheManager.getInstance().registerCacheListener(this, url)
            }
            val coverUrl = bd.getString(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            if (coverUrl.isNullOrEmpty()) {
                ViewUtils.setGone(coverImage)
            } else {
                ViewUtils.setVisible(coverImage)
            }
            coverImage.loadWithOptions(coverUrl)
            isSilent = bd.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            showControls = bd.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            showProgress = bd.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
            // Looping defaults to true when the key is absent.
            videoView.setLooping(bd.getBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), true))
            // Progress polling starts only when requested.
            if (showProgress) {
                startProgressTimer()
            }
        }
    }

    /**
     * 开始播放指定url和封面
     */
    fun startVideo(
        url: String,
        coverUrl: String = "",
        isSilent: Boolean = false,
        position: Int = -1,
        showController: Boolean = false,
        showProgress: Boolean = false,
        isLooping: Boolean = true
    ) {
        // Packs the arguments under the same keys setupFromBundle reads, so both paths configure
        // the view identically; neither starts playback, which begins with startPlayback or
        // ON_RESUME.
        val bundle = Bundle().apply {
            putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), url)
            putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), coverUrl)
            putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isSilent)
            putInt(StringDecoder.decode(byteArrayOf(), byteArrayOf()), position)
            putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), showController)
            putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), showProgress)
            putBoolean(StringDecoder.decode(byteArrayOf(), byteArrayOf()), isLooping)
        }
        setupFromBundle(bundle)
    }

    /**
     * 缓存监听回调，输出日志
     */
    override fun onCacheError() {
        Logger.verbose(TAG, StringDecoder.decode(byteArrayOf(), byteArrayOf()) + position)
    }

    interface LoadingListener {
        fun onLoadingChanged(isLoading: Boolean)
    }

    fun setOnVideoLoadingListener(listener: LoadingListener) {
        loadingListener = listener
    }

    interface ProgressListener {
        fun onProgressChanged(currentTime: Int, totalTime: Int)
    }

    fun setOnVideoProgressChangedListener(listener: ProgressListener) {
        progressListener = listener
    }

    interface RenderingStartListener {
        fun onRenderingStart(pos: Int)
    }

    fun setOnVideoRenderingStartListener(listener: RenderingStartListener) {
        onVideoRenderingStartListener = listener
    }

    /**
     * The same URL is restarted from 0; a different one is stored as given, without proxy
     * resolution, and replayed.
     */
    fun changeVideo(url: String = videoUrl) {
        if (url == videoUrl) {
            videoView.seekTo(0)
            videoView.start()
        } else {
            videoUrl = url
            videoView.setUrl(url)
            videoView.replay(true)
        }
    }

    /**
     * 重置播放器
     */
    fun resetPlayer() {
        // Showing the cover again hides the video until the next STATE_PLAYING removes it.
        videoView.resetVideo()
        ViewUtils.setVisible(coverImage)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Runs the same cleanup as ON_DESTROY, for callers that do not bind a lifecycle.
        onDestroy()
    }

    companion object {
        private val TAG = StringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
    }
}

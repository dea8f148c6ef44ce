/*
 * Plays one rewarded-ad video on a TextureView through a SystemVideoPlayer taken from
 * RewardPreloader, and reports the remaining time and the completion to an IPlayerCallback.
 * Setting a data source makes prepareVideo fetch the preloaded player. The first start waits for
 * both a surface (onSurfaceTextureAvailable) and preparation (onPrepared), whichever comes last. A
 * Handler drives a one-second remaining-time tick and a five-second buffering watchdog; pause,
 * completion and release stop them. Lifecycle calls and media callbacks share the flags paused,
 * started, completed, resumeRequested and errorWhileBackground. completePlayback uses completed to
 * fire playComplete at most once until the flag is cleared again.
 */
package com.renvozo.openad.ads.reward.module.player;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvozo.openad.ads.reward.module.player.preload.RewardPreloader;
import com.renvozo.openad.ads.reward.module.player.widget.MTRewardPlayerView;
import com.renvozo.openad.ads.reward.module.player.widget.MTTextureView;
import com.renvozo.openad.ads.reward.module.player.widget.SystemVideoPlayer;
import com.renvozo.openad.ads.reward.module.videocache.VideoCacheManager;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.PermissionUtils;
import com.renvozo.openad.data.SdkContext;

import videoplayer.VideoPlayer;

public class MTAdPlayerImpl
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, VideoPlayer {
    /**
     * Code passed to playComplete when buffering has lasted five seconds and no tick in that time
     * saw the remaining time drop by at least 500 ms.
     */
    public static final int ERROR_NET_ERROR = 1001;
    private static final String TAG = "MTAdPlayerImpl";
    private static final boolean DEBUG = LogUtils.isEnabled;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_CHECK_NET_ERROR = 2;
    private static final long PROGRESS_INTERVAL_MS = 1000;
    private Context context;
    private MTTextureView textureView;
    private SystemVideoPlayer videoView;
    private String dataSourcePath;
    private boolean volumeOpen = false;
    private boolean prepared = false;
    private boolean completed = false;
    private boolean started = false;
    private boolean paused = false;
    private boolean surfaceAvailable;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;
    private boolean hasNetError = false;
    private boolean buffering = false;
    private boolean errorWhileBackground = false;
    private boolean useVideoCache = false;

    /**
     * Set by savePlaybackPosition on pause, completion and release. resumePlayback and the repeat
     * path of openVideo seek back to this position.
     */
    private long seekPosition = 0;
    /**
     * A start offset that startPlayVideo applies once, and only when it is greater than zero.
     */
    private int restoreSeekPosition = 0;
    /**
     * Remaining time seen on the previous tick. It starts at 0, so on the first tick the
     * callback's second argument is false and the net-error reset cannot trigger.
     */
    private long remindTime = 0;
    /**
     * Set when resume() arrives before a surface exists. onPrepared then carries out the deferred
     * resume once a surface is available, and onError uses the flag to tell a pending resume apart
     * from a player left in the background.
     */
    private boolean resumeRequested = false;
    private MTRewardPlayerView.IPlayerCallback playerCallback;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this object. Once completed is true, every delivered message is dropped and nothing is
     * rescheduled, which ends both the tick and the watchdog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (completed) {
                return;
            }
            if (msg != null) {
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        reportRemindTime();
                        // 未暂停时继续定时更新
                        if (!isPaused()) {
                            sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), PROGRESS_INTERVAL_MS);
                        }
                        break;
                    // Arrives five seconds after buffering started. If hasNetError is still true,
                    // neither a buffering end nor a tick with real progress has cleared it, so
                    // playback ends with ERROR_NET_ERROR.
                    case MSG_CHECK_NET_ERROR:
                        LogUtils.d(TAG, "[RewardPlayer] callBackForView. isPaused:" + isPaused() + ",isPlaying:" + isPlaying() + ",mHasNetError:" + hasNetError);
                        if (hasNetError) {
                            completePlayback(ERROR_NET_ERROR);
                        }
                        break;
                }
            }
        }
    };

    /**
     * If creating the texture view fails, textureView stays null. After that, both setDataSource
     * methods return without effect for any non-empty input.
     */
    public MTAdPlayerImpl(Context context, AttributeSet attrs) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] MTAdPlayerImpl: DEBUG:" + DEBUG);
        }
        this.context = context;
        try {
            this.textureView = new MTTextureView(context, 0);
            this.textureView.setSurfaceTextureListener(this);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] Unable to open content: " + dataSourcePath);
            }
        }
    }

    private void abandonAudioFocus() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer]   abandonAudioFocus.");
        }
        AudioManager mAudioManager = (AudioManager) SdkContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Passes the current buffering flag to the callback and then rearms the timers to match it.
     * Callers must therefore set buffering before calling this.
     */
    private void showLoadingState() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] showLoading.mIsBuffering:" + buffering);
        }
        if (playerCallback != null) {
            playerCallback.showOrHideLoading(buffering);
        }
        updateBufferingState();
    }

    /**
     * Entering buffering swaps the progress tick for the five-second watchdog and sets hasNetError
     * ahead of time. Leaving buffering does the reverse, and the next tick comes one second later.
     */
    private void updateBufferingState() {
        if (buffering) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_NET_ERROR, 5 * 1000);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            hasNetError = true;
        } else {
            handler.removeMessages(MSG_CHECK_NET_ERROR);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
            hasNetError = false;
        }
        LogUtils.flow("[RewardPlayer] updateBufferingState,mIsBuffering:" + buffering);

        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] updateBufferingState.mIsBuffering:" + buffering + ",mHasNetError:" + hasNetError);
        }
    }

    /**
     * Computes remaining = duration minus position and compares it with the previous tick to
     * detect real progress. Example: previous 15000 ms and now 14000 ms is a drop of 1000, which
     * is at least 500. A queued watchdog is then cancelled and hasNetError cleared, even while the
     * player still reports buffering. The callback receives the remaining time and whether it
     * shrank since the last tick.
     */
    private void reportRemindTime() {
        long remind = getVideoTotalTime() - getCurrentPosition();
        if (remindTime - remind >= 500 && hasNetError) {
            handler.removeMessages(MSG_CHECK_NET_ERROR);
            hasNetError = false;
            LogUtils.d(TAG, "[RewardPlayer] callBackForView. reset mHasNetError:" + hasNetError + ",remind:" + remind + ",mRemind:" + remindTime);

        }
        if (playerCallback != null) {
            LogUtils.flow("[RewardPlayer] callBackForView,remind:" + remind + ",mRemind:" + remindTime);
            playerCallback.notifyVideoRemindTime(remind, remindTime > remind);
        }
        remindTime = remind;
    }

    /**
     * 更新 remindTime
     */
    private void updateRemindTime() {
        remindTime = getVideoTotalTime() - getCurrentPosition();

    }

    private void applyVideoSize() {
        if (textureView != null) {
            textureView.setVideoSize(videoWidth, videoHeight);
        }
    }

    /**
     * errocode is 0 for normal completion, -1 for an empty source, 1001 from the watchdog, or a
     * media error code otherwise. The callback fires only while completed is still false. Stopping
     * the player, removing the timers and handlePause run on every call.
     */
    private void completePlayback(int errocode) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] go2Complete. errocode:" + errocode + ",mIsCompleted:" + completed);
        }
        if (playerCallback != null && !completed) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] go2Complete. callback to user.");
            }
            playerCallback.playComplete(errocode);
        }

        completed = true;
        if (videoView != null) {
            videoView.stop3();
        }
        if (handler != null) {
            try {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.removeMessages(MSG_CHECK_NET_ERROR);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        handlePause();
    }

    /**
     * An empty path leaves everything unchanged. useVideoCache records the preloader's readiness
     * at this moment and later decides which path invalidate() gives the player. If takePlayer
     * returns null, videoView becomes null, and openVideo, resume and pause then do nothing.
     */
    private void prepareVideo() {
        if (TextUtils.isEmpty(dataSourcePath)) {
            return;
        }
        useVideoCache = RewardPreloader.getInstance().isReady();
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] initVideo(),path:" + dataSourcePath + ", media player  cache .");
        }
        videoView = RewardPreloader.getInstance().takePlayer(dataSourcePath);
        if (videoView != null) {
            videoView.setAdPlayerListener(this);
            videoWidth = videoView.getVideoWidth();
            videoHeight = videoView.getVideoHeight();
            // The size is applied only when both dimensions are positive; otherwise
            // onVideoSizeChanged supplies it later.
            if (videoWidth > 0 && videoHeight > 0) {
                applyVideoSize();
            }

        }
    }

    /**
     * The VideoCacheManager path is used only when both external-storage permissions are granted;
     * without them the raw source path is used.
     */
    private String resolveVideoPath() {
        boolean isGranted = PermissionUtils.checkPermission(SdkContext.getInstance().getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        if (!isGranted) {
            return dataSourcePath;
        } else {
            return VideoCacheManager.getInstance().getPlayerPath2(dataSourcePath);
        }
    }

    private void requestAudioFocus() {
        AudioManager mAudioManager = (AudioManager) SdkContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            int res = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] requestAudioFocus. res:" + res);
            }
        }
    }

    /**
     * started is set before the start, so neither onPrepared nor openVideo performs the first
     * start a second time. The restore offset is applied after start2.
     */
    private void startPlayVideo() {
        started = true;
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] start to play the video.");
        }
        videoView.start2();
        if (restoreSeekPosition > 0) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] mRestoreSeekPos:" + restoreSeekPosition);
            }
            videoView.seekTo2(restoreSeekPosition);
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] mMediaPlayer startPlayVideo");
        }
    }

    /**
     * Only a paused player is restarted, but the flags at the end are cleared either way, so a
     * call while playing just drops any pending error state. After a network error, or an error
     * that arrived in the background, the source is reset and reopened. After that come start2 and
     * the seek back to seekPosition.
     */
    private void resumePlayback() {
        if (isPaused()) {
            completed = false;
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.removeMessages(MSG_CHECK_NET_ERROR);
            requestAudioFocus();
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] not playing,start");
            }
            if (hasNetError || errorWhileBackground) {
                videoView.reset();
                invalidate();
            }
            videoView.start2();
            videoView.seekTo2(seekPosition);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
        }
        paused = false;
        hasNetError = false;
        errorWhileBackground = false;
        resumeRequested = false;
    }

    private boolean hasVideoView() {
        return videoView != null;
    }

    /**
     * Records the position and gives up audio focus. With no player, seekPosition keeps its
     * previous value and focus is not abandoned.
     */
    private void savePlaybackPosition() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] handlePos.");
        }
        if (videoView != null) {
            seekPosition = videoView.getCurrentPosition();
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] release the audio focus.mSeekPos:" + seekPosition);
            }
            abandonAudioFocus();
        }
    }

    @Override
    public void setPlayerCallback(MTRewardPlayerView.IPlayerCallback callback) {
        this.playerCallback = callback;
    }

    /**
     * true maps to volume 1.0 and false to 0. The volume reaches the player only while it is
     * playing; otherwise onPrepared applies the stored value after the first start.
     */
    @Override
    public void setMute(boolean volumeOpen) {
        if (videoView != null && videoView.isPlaying()) {
            videoView.setVolume2(volumeOpen ? 1.0f : 0f, volumeOpen ? 1.0f : 0f);
        }
        this.volumeOpen = volumeOpen;
    }

    @Override
    public void resetView() {

    }

    @Override
    public void onAttached() {
    }

    /**
     * Needs a path, a player and a surface. On the first call it starts playback only if
     * onPrepared has already run; if not, onPrepared starts it later. On later calls it pauses,
     * reopens the source through invalidate and seeks to seekPosition.
     */
    @Override
    public void openVideo() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] openVideo");
        }
        if (TextUtils.isEmpty(dataSourcePath) || !hasVideoView() || !surfaceAvailable) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] mVideoPath null");
            }
            return;
        }
        completed = false;
        requestAudioFocus();
        if (!started) {
            try {
                if (prepared) {
                    startPlayVideo();
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                if (DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer] Unable to open content: " + dataSourcePath);
                }
            }
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] reset the player view, seek to 0");
            }
            if (videoView.isPlaying()) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer] startPlayVideo mtVideoView.isPlaying()");
                }
                videoView.pause2();
            }
            resetView();
            invalidate();
            videoView.seekTo2(seekPosition);
        }
    }

    /**
     * Does nothing after completion or when there is no player. Without a surface, the resume is
     * stored in resumeRequested. onPrepared carries it out later, and onSurfaceTextureAvailable
     * calls onPrepared when the player is already prepared.
     */
    @Override
    public void resume() {
        if (!hasVideoView() || completed) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] resume,mSeekPos:" + seekPosition + ",mIsCompleted:" + completed);
            }
            return;
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] resume,mSeekPos:" + seekPosition + ",mIsSurfaceAvailable:" + surfaceAvailable);
        }
        boolean waitForSurface;
        if (surfaceAvailable) {
            resumePlayback();
            waitForSurface = false;
        } else {
            waitForSurface = true;
        }
        resumeRequested = waitForSurface;
    }

    @Override
    public boolean isPlaying() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] isPlaying().");
        }
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    /**
     * Only the progress tick is removed here, and a queued watchdog stays. Setting paused also
     * stops the tick handler from scheduling itself again.
     */
    @Override
    public void pause() {
        if (!hasVideoView()) {
            return;
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] pause");
        }
        if (isPlaying()) {
            videoView.pause2();
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        savePlaybackPosition();
        paused = true;
    }

    /**
     * Returns 0 when there is no player, so reportRemindTime then works with 0 as well.
     */
    @Override
    public long getCurrentPosition() {
        long position = 0;
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            if (DEBUG) {
                LogUtils.flow("[RewardPlayer] getCurrentPosition. getCurrentPosition:" + position);
            }
        }
        return position;
    }

    @Override
    public long getVideoTotalTime() {
        long duration = 0;
        if (videoView != null) {
            duration = videoView.getMediaDuration();
            if (DEBUG) {
                LogUtils.flow("[RewardPlayer] getVideoTotalTime. getDuration:" + duration);
            }
        }
        return duration;
    }

    @Override
    public void onDetached() {

    }

    /**
     * Order matters: handlePause saves the position while the player still exists,
     * releaseResources then frees it, and the last step clears every queued message and callback.
     */
    @Override
    public void release() {
        LogUtils.d("[RewardPlayer] release()");
        handlePause();
        releaseResources();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 重新设置数据源并准备播放。
     */
    @Override
    public void invalidate() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] invalidate().(null == mVideoPlayer ):" + (videoView == null));
        }
        if (videoView == null) {
            return;
        }
        // Uses the cache-resolved path only if the preloader was ready when prepareVideo ran.
        videoView.setDataSourcePath(useVideoCache ? resolveVideoPath() : dataSourcePath);
        videoView.openAndPrepare();
    }

    public View getView() {
        return textureView;
    }

    @Override
    public void restartPlayer() {
        if (videoView != null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] restartPlayer()");
            }
            openVideo();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onCompletion. ");
        }
        completePlayback(0);
        completed = true;
    }

    /**
     * While paused with no resume pending, the error is only recorded in errorWhileBackground.
     * resumePlayback, or the next onSurfaceTextureAvailable, then resets the player and reopens
     * the source. Every path returns false.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onError what = " + what + ",extra:" + extra + ",ispaused:" + isPaused() + ",mResumeHandle:" + resumeRequested);
        }
        if (isPaused() && !resumeRequested) {//在后台了。
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] onError   inbackground  so return.");
            }
            errorWhileBackground = true;
            return false;
        }
        switch (what) {
            // Timeouts and code 701 are handled as buffering, so the five-second watchdog decides
            // whether they end playback.
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                if (DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer]  should  loading here. ");
                }
                buffering = true;
                showLoadingState();
                break;
            }
            // Code 200 and IO errors set hasNetError before playback ends and the player is freed.
            // Any other code ends playback with that same code.
            case 200: {
                hasNetError = true;
                completePlayback(what);
                releaseResources();
                break;
            }
            case 701: {
                if (DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer]  should  loading here. ");
                }
                buffering = true;
                showLoadingState();
                break;
            }
            case MediaPlayer.MEDIA_ERROR_IO: {
                hasNetError = true;
                completePlayback(what);
                releaseResources();
                break;
            }
            default: {
                completePlayback(what);
                releaseResources();
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onInfo. what:" + what + ",extra:" + extra);
        }

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering = true;
                showLoadingState();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = false;
                showLoadingState();
                break;
        }

        return false;
    }

    /**
     * Runs either from the player or directly from onSurfaceTextureAvailable when the player was
     * already prepared. prepared is set before the start, and the tick and the volume are applied
     * only if a start actually happened.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onPrepared. getDuration():" + getVideoTotalTime() + ",getVideoRemindTime:" + getCurrentPosition());
        }

        buffering = false;
        showLoadingState();

        // A pause requested before preparation finished is applied again here, unless a resume is
        // pending.
        if (isPaused() && !resumeRequested) {
            pause();
        }

        prepared = true;
        if (!started) {
            startPlayVideo();
        }
        if (resumeRequested && surfaceAvailable) {
            resumePlayback();
        }

        // Ticks and the volume state are applied only once playback has actually started.
        if (started) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
            setMute(volumeOpen);
        }

    }

    /**
     * Any earlier Surface wrapper is released before the new texture is wrapped, so the player
     * only ever holds the current one.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width, int height) {
        if (this.surface != null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] release old player. width" + width + ",height:" + height);
            }
            this.surface.release();
            this.surface = null;
        }
        surfaceAvailable = true;

        this.surface = new Surface(surface);
        if (videoView != null) {
            // An error that arrived in the background is recovered here by resetting the player
            // and reopening the source before the surface is attached.
            if (errorWhileBackground) {
                videoView.reset();
                invalidate();
            }
            errorWhileBackground = false;
            videoView.setSurface(this.surface);
            // If preparation has already finished, onPrepared runs again now, since its earlier
            // run may have happened without a surface. Otherwise the loading indicator shows until
            // preparation arrives.
            if (videoView.isPrepared()) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer] onSurfaceTextureAvailable. prepared called onPrepare.");
                }
                onPrepared(videoView.mediaPlayer);
            } else {
                buffering = true;
                showLoadingState();
            }
        }
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onSurfaceTextureAvailable. width" + width + ",height:" + height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onSurfaceTextureDestroyed. ");
        }
        // With this cleared, resume() defers and openVideo() returns early until a new surface
        // arrives.
        surfaceAvailable = false;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onSurfaceTextureSizeChanged. width" + width + ",height:" + height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp,
                                   int width, int height) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] onVideoSizeChanged. width" + width + ",height:" + height);
        }
        videoHeight = height;
        videoWidth = width;
        applyVideoSize();
    }

    /**
     * Shared by completion and release. It saves the position, gives up audio focus, stops both
     * timers and drops the context reference.
     */
    public void handlePause() {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] handlePause()");
        }
        savePlaybackPosition();
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_CHECK_NET_ERROR);
        this.context = null;
    }

    /**
     * Also releases the shared RewardPreloader and drops textureView, so later setDataSource calls
     * return without effect. seekPosition and restoreSeekPosition are kept.
     */
    public void releaseResources() {
        if (videoView != null) {
            videoView.release2();
            videoView = null;
        }
        RewardPreloader.getInstance().release();
        if (textureView != null) {
            textureView = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        volumeOpen = false;
        prepared = false;
        completed = false;
        started = false;
        paused = false;
        hasNetError = false;

    }

    public long getSeekPosition() {
        return seekPosition;
    }

    @Override
    public void setDataSourcePath(@NonNull String path) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] setDataSourcePath,path:" + path);
        }
        // An empty path ends playback with -1. A missing texture view returns without a callback.
        if (TextUtils.isEmpty(path) || textureView == null) {
            if (TextUtils.isEmpty(path)) {
                completePlayback(-1);
            }
            return;
        }
        dataSourcePath = path;
        prepareVideo();
    }

    @Override
    public void setDataSourceUrl(@NonNull String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] setDataSourceUrl,url:" + url);
        }
        // Handled the same way as setDataSourcePath: an empty url ends playback with -1, and a
        // missing texture view returns silently.
        if (TextUtils.isEmpty(url) || textureView == null) {
            if (TextUtils.isEmpty(url)) {
                completePlayback(-1);
            }
            return;
        }
        dataSourcePath = url;
        prepareVideo();
    }

    /**
     * 设置开始播放时跳转的位置
     * @param seekTo 跳转位置
     */
    public void setRestoreSeekPosition(long seekTo) {
        // Narrowed to int here. startPlayVideo passes it to seekTo2 only when it is positive.
        this.restoreSeekPosition = (int) seekTo;
    }
}

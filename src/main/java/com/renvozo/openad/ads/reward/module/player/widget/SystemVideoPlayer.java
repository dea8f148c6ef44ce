/*
 * Wraps one Android MediaPlayer for reward video playback. openAndPrepare builds the player,
 * registers this object as each of its listeners and prepares it asynchronously; the control
 * methods act only while the player exists. Player callbacks update this object's state, then post
 * listener and ad-data notifications to the main handler of RewardPreloader. The prepared and
 * startRequested flags let start2 be called before preparation ends, in which case onPrepared
 * starts playback. After release2 drops the player, the control calls do nothing and the getters
 * return 0 or false.
 */
package com.renvozo.openad.ads.reward.module.player.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.renvozo.openad.ads.reward.RewardVideoAdDataImpl;
import com.renvozo.openad.ads.reward.module.player.MTAdPlayerImpl;
import com.renvozo.openad.ads.reward.module.player.preload.RewardPreloader;
import com.renvozo.openad.common.util.LogUtils;

import videoplayer.AbstractVideoPlayer;

import java.lang.reflect.Method;
import java.util.Map;

public class SystemVideoPlayer implements AbstractVideoPlayer, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnInfoListener
        , MediaPlayer.OnPreparedListener
        , MediaPlayer.OnSeekCompleteListener
        , MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until openAndPrepare runs and again after release2; the methods that use it check for
     * null first.
     */
    public MediaPlayer mediaPlayer;
    private String dataSource;
    private boolean looping;
    /**
     * Written in onPrepared and read by start2, so the write and the read can happen on different
     * threads; reset clears it.
     */
    private volatile boolean prepared;//异步问题
    /**
     * Records that start2 was called, so onPrepared can start playback requested before
     * preparation ended; only start2 writes it, so pause2 and reset leave it set.
     */
    private volatile boolean startRequested;//异步问题
    /**
     * Last size from onVideoSizeChanged; 0 until the first report.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean fileAllCached;
    /**
     * Lets onVideoCached fire at most once per instance even when both full buffering and
     * setFileAllCached occur; it is read and written only inside main-handler runnables.
     */
    private boolean cachedCallbackCalled;

    public SystemVideoPlayer(String dataSource, boolean looping) {
        this.dataSource = dataSource;
        this.looping = looping;
    }

    /**
     * Every listener and ad-data callback from this class goes through here, so they all run on
     * that handler's thread.
     */
    private void postToMainThread(Runnable runnable) {
        RewardPreloader.getInstance().mainHandler.post(runnable);
    }

    /**
     * Keeps the MediaPlayer instance, unlike release2; prepared is cleared so start2 waits for the
     * next onPrepared, while startRequested keeps its value.
     */
    public void reset() {
        LogUtils.d("[surface] [player] release().");
        if (mediaPlayer != null) {
            stopPlayer();
            mediaPlayer.reset();
            prepared = false;
        }
    }

    public void stop3() {
        LogUtils.d("[surface] [player] stop().");
        if (mediaPlayer != null) {
            stopPlayer();
        }
    }

    /** Stops the player; a player that never prepared or already failed throws, which is ignored. */
    private void stopPlayer() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public long getMediaDuration() {
        if (mediaPlayer != null) {
            LogUtils.flow("[RewardPlayer] mediaPlayer. getDuration:" + mediaPlayer.getDuration());
            return mediaPlayer.getDuration();
        }
        LogUtils.flow("[RewardPlayer] getDuration(). mediaPlayer is null. so return 0.");
        return 0;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isFileAllCached() {
        return fileAllCached;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void start2() {
        // Set before the prepared check so that, if preparation finishes later, onPrepared sees
        // the request and starts playback itself.
        startRequested = true;
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
            }
        }
        LogUtils.d("[surface] [player] start().isPrepared:" + prepared);
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause2() {
        if (mediaPlayer != null) {
            // Pauses only active playback; a pause before preparation leaves startRequested set,
            // so onPrepared will still start the video.
            if (isPlaying()) {
                mediaPlayer.pause();
            }
        }
        LogUtils.d("[surface] [player] pause().");
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            LogUtils.flow("[RewardPlayer] mediaPlayer. getCurrentPosition:" + mediaPlayer.getCurrentPosition());
            return mediaPlayer.getCurrentPosition();
        }
        LogUtils.flow("[RewardPlayer] getCurrentPosition(). mediaPlayer is null. so return 0.");
        return 0;
    }

    @Override
    public long getVideoTotalTime() {
        return getMediaDuration();
    }

    @Override
    public void openAndPrepare() {
        try {
            mediaPlayer = new MediaPlayer();
            // All listeners are registered before prepareAsync, so no preparation, size or error
            // callback is missed.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // Calls the String and Map overload of setDataSource through reflection with null
            // headers; a reflection or source failure falls into the catch block.
            Method method = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
            method.invoke(mediaPlayer, dataSource, null);
            // Returns at once; success arrives later in onPrepared.
            mediaPlayer.prepareAsync();
            LogUtils.d("[surface] [player] invoke prepared.");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("MTSystemVideoPlayer", e);
            // Setup failures take the same path as player errors, so the listener gets
            // MEDIA_ERROR_UNKNOWN with extra 0 on the main handler.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void release2() {
        LogUtils.d("[surface] [player] release().");
        if (mediaPlayer != null) {
            stopPlayer();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setSpeed2(float speed) {
        LogUtils.d("[surface] [player] setSpeed().");
        if (mediaPlayer != null) {
            // Needs API 23; the current params are fetched, only the speed changed and written
            // back, so other params keep their values.
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
        }
    }

    public void setVolume2(float leftVolume, float rightVolume) {
        LogUtils.d("[surface] [player] setVolume().");
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void seekTo2(long time) {
        LogUtils.d("[surface] [player] seekTo().");
        try {
            if (mediaPlayer != null) {
                // The int cast keeps the low 32 bits, so a time above Integer.MAX_VALUE
                // milliseconds becomes a wrong or negative position; an illegal-state call is
                // caught and ignored.
                mediaPlayer.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Latest buffering percent, used only in the onInfo log.
     */
    private int bufferPercent = 0;

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onBufferingUpdate  percent:" + percent + ",isPlay:" + isPlaying());

        bufferPercent = percent;
        // Only exactly 100 counts as fully cached; the flag is set inside the runnable, so
        // isFileAllCached can read false until the main handler runs it.
        if (percent == 100) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SystemVideoPlayer.this.fileAllCached = true;
                    LogUtils.d("[MediaPlayer]  [RewardPlayer]onBufferingUpdate  percent:" + percent + ",isPlay:" + isPlaying() + ",isCalledCachedBack:" + cachedCallbackCalled + ",null == mRewardAdData :" + (null == rewardAdData));
                    // If rewardAdData is not set yet the guard stays false, so a later full-buffer
                    // update or setFileAllCached can still deliver the callback.
                    if (null != rewardAdData && !cachedCallbackCalled) {
                        rewardAdData.onVideoCached();
                        cachedCallbackCalled = true;
                    }
                }
            });
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onCompletion  .");
        if (null != adPlayerListener) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adPlayerListener.onCompletion(mp);

                }
            });
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onError  what:" + what + ",extra:" + extra);
        if (null != adPlayerListener) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adPlayerListener.onError(mp, what, extra);

                }
            });
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onInfo what:" + what + ",extra:" + extra + ",buffer percent:" + bufferPercent);
        if (null != adPlayerListener) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adPlayerListener.onInfo(mp, what, extra);

                }
            });
        }
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        prepared = true;
        if (this.startRequested) {
            // Starts on the callback thread, before the posted notifications run, so playback
            // begins before the listener hears of preparation.
            mp.start();
        }
        LogUtils.d("[MediaPlayer]  [RewardPlayer] onPrepared .isPrepared: " + prepared);
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("[MediaPlayer]  [RewardPlayer] testThread onPrepared .isPrepared: " + prepared);
                if (null != adPlayerListener) {
                    adPlayerListener.onPrepared(mp);
                }

                if (null != rewardAdData) {
                    rewardAdData.onVideoPrepared();
                }
            }
        });
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onSeekComplete  .");
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        LogUtils.d("[MediaPlayer]  [RewardPlayer]onVideoSizeChanged width:" + width + ",height:" + height);
        // The runnable reads these fields when it runs, so if a newer size arrives first, that
        // newer size is the one delivered.
        this.videoHeight = height;
        this.videoWidth = width;
        if (null != adPlayerListener) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adPlayerListener.onVideoSizeChanged(mp, videoWidth, videoHeight);

                }
            });
        }
    }

    /**
     * The path or url openAndPrepare opens next.
     */
    @Override
    public void setDataSourcePath(String path) {
        this.dataSource = path;
    }

    public void setSurface(Surface surface) {
        // A surface passed before openAndPrepare is not kept and has to be set again once the
        // player exists.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    private RewardVideoAdDataImpl rewardAdData;

    public void setRewardAdData(RewardVideoAdDataImpl mRewardAdData) {
        this.rewardAdData = mRewardAdData;
    }

    private MTAdPlayerImpl adPlayerListener;

    public void setAdPlayerListener(MTAdPlayerImpl adPlayerListener) {
        this.adPlayerListener = adPlayerListener;

    }


    public void setFileAllCached(boolean isFileAllCached) {
        this.fileAllCached = isFileAllCached;
        // Passing false only clears the flag and posts nothing.
        if (isFileAllCached) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("[MediaPlayer]  [RewardPlayer]setFileAllCached  percent: ,isPlay:" + isPlaying() + ",isCalledCachedBack:" + cachedCallbackCalled + ",null == mRewardAdData :" + (null == rewardAdData));
                    if (null != rewardAdData && !cachedCallbackCalled) {
                        rewardAdData.onVideoCached();
                        cachedCallbackCalled = true;
                    }
                }
            });
        }
    }
}

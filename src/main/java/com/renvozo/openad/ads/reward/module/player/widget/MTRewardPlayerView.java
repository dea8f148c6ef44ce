/*
 * Wraps an MTAdPlayerImpl view in a FrameLayout and drives it from the host activity's lifecycle
 * by adding a headless LifeCycleFragment, tagged AdViewLifeCircleFragment, to a FragmentActivity.
 * The fragment's callbacks reach lifecycleListener, which records the latest phase in state; for
 * start, resume, pause, stop and destroy it calls the matching method here only when that phase
 * changes. The started and paused flags decide whether a resume reaches the player. The remaining
 * AbstractVideoPlayer methods forward to the inner player when it exists, and the seek position
 * survives instance-state save and restore.
 */
package com.renvozo.openad.ads.reward.module.player.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvozo.openad.ads.reward.module.player.MTAdPlayerImpl;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.widget.lifecircle.ViewContainerLifecycleListener;

import videoplayer.AbstractVideoPlayer;
import lifecycle.LifeCycleFragment;

/**
 * 播放器，接管Android生命周期
 */
public class MTRewardPlayerView extends FrameLayout implements AbstractVideoPlayer {
    private static String TAG = "MTRewardPlayerView";
    private static final boolean DEBUG = LogUtils.isEnabled;
    private MTAdPlayerImpl player;
    /**
     * Set by the first resume(). While it is false, start() may open the video and resume() does
     * not call player.resume.
     */
    private boolean started = false;
    /**
     * Set by handlePause2 and cleared by handleResume2; while true, lifecycle resumes do not
     * resume the player.
     */
    private boolean paused = false;
    /**
     * Latest phase seen by lifecycleListener: 1 attach, 2 create, 9 createView, 3 start, 4 resume,
     * 5 pause, 6 stop, 10 destroyView, 7 destroy, 8 detach. Each callback acts only when it would
     * change this value, so a repeated callback for the same phase does nothing.
     */
    private int state = 0;// 0 为初始值  不做任何处理
    private IPlayerCallback callback;

    public MTRewardPlayerView(Context context) {
        this(context, null);
    }

    public MTRewardPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTRewardPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView2(context, attrs);
    }

    /**
     * The inner player's view fills this layout. Binding the lifecycle fragment here ties playback
     * to the activity from construction, and paused starts false so the first lifecycle resume is
     * not blocked.
     */
    private void initView2(Context context, AttributeSet attrs) {
        if(DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] initView() call player.");
        }
        player = new MTAdPlayerImpl(context, attrs);
        addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindLifeCircleFragment2(context);
        paused = false;
        setVisibility(VISIBLE);
    }

    /**
     * Only a FragmentActivity context gets lifecycle binding; with any other context the player
     * moves only on explicit calls. An existing fragment with the tag is reused instead of being
     * added again. commitAllowingStateLoss lets the add go through even after the activity has
     * saved its state.
     */
    private void bindLifeCircleFragment2(Context context) {
        if (context == null) {
            return;
        }

        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment lifeCircleFragments = fragmentManager.findFragmentByTag("AdViewLifeCircleFragment");
                LifeCycleFragment lifeCycleFragment = null;
                if (lifeCircleFragments != null) {
                    lifeCycleFragment = (LifeCycleFragment) lifeCircleFragments;
                    if (DEBUG) {
                        LogUtils.d(TAG, "[RewardPlayer] bindLifeCircleFragment() lifeCircleFragments is already added.");
                    }
                } else {
                    lifeCycleFragment = new LifeCycleFragment();
                    fragmentManager.beginTransaction().add(lifeCycleFragment, "AdViewLifeCircleFragment").commitAllowingStateLoss();
                    if (DEBUG) {
                        LogUtils.d(TAG, "[RewardPlayer] bindLifeCircleFragment() add new lifeCircleFragments.");
                    }
                }
                lifeCycleFragment.setLifecycleListener(lifecycleListener);
            }
        }
    }

    /**
     * Removes the tagged fragment if present, so the activity stops forwarding lifecycle
     * callbacks; called from onDestroyView.
     */
    private void unbindLifeCircleFragment(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment lifeCircleFragments = fragmentManager.findFragmentByTag("AdViewLifeCircleFragment");
                if (lifeCircleFragments != null) {
                    fragmentManager.beginTransaction().remove(lifeCircleFragments).commitAllowingStateLoss();
                    if (DEBUG) {
                        LogUtils.d(TAG, "[RewardPlayer] unBindLifeCircleFragment() lifeCircleFragments invoked.");
                    }
                }
            }
        }
    }



    private ViewContainerLifecycleListener lifecycleListener = new ViewContainerLifecycleListener() {
        private String tag = "ViewContainerLifecycleListener";

        @Override
        public void onAttach() {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onAttach() mState:" + state);
            }
            if (state != 1) {
                state = 1;
            }
        }

        // start() opens the video only while started is false, and setting state to 3 stops a
        // repeated onStart from calling it again.
        @Override
        public void onStart(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onStart  mState:" + state);
            }
            if (state != 3) {
                start();
                state = 3;
            }
        }

        @Override
        public void onCreate() {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onCreate() mState:" + state);
            }
            if (state != 2) {
                state = 2;
            }
        }

        @Override
        public void onResume(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onResume  mState:" + state);
            }
            // The first resume after start only sets started (see resume()); later ones call
            // player.resume unless handlePause2 has paused it.
            if (state != 4) {
                resume();
                state = 4;
            }
        }

        @Override
        public void onCreateView() {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onCreateView  mState:" + state);
            }
            if (state != 9) {
                state = 9;
            }
        }

        @Override
        public void onPause(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onPause  mState:" + state);
            }
            if (state != 5) {
                pause();
                state = 5;
            }
        }

        @Override
        public void onDetach() {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onDettach()  mState:" + state);
            }
            if (state != 8) {
                state = 8;
            }
        }

        @Override
        public void onDestroyView(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onDestroyView  mState:" + state);
            }
            // Unbinding uses the activity passed in, so removal happens only when it is a
            // FragmentActivity.
            if (state != 10) {
                state = 10;
                unbindLifeCircleFragment(activity);
            }
        }

        @Override
        public void onStop(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onStop  mState:" + state);
            }
            // stop2 only logs; the player is not stopped or released on this phase.
            if (state != 6) {
                stop2();
                state = 6;
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            if (DEBUG) {
                LogUtils.d(tag, "[RewardPlayer] onDestroy  mState:" + state);
            }
            // destroy2 releases the inner player; state 7 keeps a second onDestroy from releasing
            // it again.
            if (state != 7) {
                destroy2();
                state = 7;
            }
        }
    };


    /**
     * Nothing is stored in this view; the callback is handed to the inner player.
     */
    @Override
    public void registerPlayerCallback(IPlayerCallback playerCallback) {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] registPlayerCallback() call player.");
            }
            player.setPlayerCallback(playerCallback);
        }
    }

    @Override
    public void updateVolume(boolean volumeOpen) {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] updateVolume() call player.");
            }
            // volumeOpen is passed unchanged to setMute.
            player.setMute(volumeOpen);
        }
    }

    @Override
    public void showFirstFrame() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] showFirstFrame() call player.");
            }
            // Forwards to the player's resetView.
            player.resetView();
        }
    }

    @Override
    public void showCurrentFrame() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] showCurrentFrame() call player.");
            }
            // Forwards to the player's onAttached.
            player.onAttached();
        }
    }

    @Override
    public void start() {
        // Has an effect only before the first resume() sets started; after that, playback
        // continues through resume().
        if(player != null && !started) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] start() call player.");
            }
            player.openVideo();
        }
    }


    @Override
    public void resume() {
        // Example: after start then resume, started is false, so nothing reaches the player and
        // started becomes true. After a later pause then resume, started is true and paused is
        // false, so player.resume runs. If handlePause2 ran in between, paused blocks it.
        if(started && !paused) {
            if(player != null) {
                if(DEBUG) {
                    LogUtils.d(TAG, "[RewardPlayer] resume() call player.");
                }
                player.resume();
            }
        }
        started = true;
    }

    @Override
    public boolean isPlaying() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] isPlaying() call player.");
            }
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] pause() call player.");
            }
            player.pause();
        }

    }

    @Override
    public long getCurrentPosition() {
        // Both position getters return 0 when there is no inner player.
        return player!=null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getVideoTotalTime() {
        return player!=null ? player.getVideoTotalTime() : 0;
    }

    /**
     * Unlike pause(), this records the pause, so a lifecycle resume cannot undo it.
     */
    public void handlePause2() {
        paused = true;
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] handlePause() call player.");
            }
            player.pause();
        }
    }

    @Override
    public void release() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] release() call player.");
            }
            player.release();
        }
    }

    @Override
    public void invalidate() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] invalidate() call player.");
            }
            player.invalidate();
        }
    }

    @Override
    public void logVideoPlay() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] logVideoPlay() call player.");
            }
            // Forwards to the player's onDetached.
            player.onDetached();
        }
    }

    @Override
    public void restartPlayer() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] restartPlayer() call player.");
            }
            player.restartPlayer();
        }
    }

    @Override
    public boolean isExternalPlayback() {
        return false;
    }


    /**
     * Resumes the player without checking started, then clears paused so later lifecycle resumes
     * work again.
     */
    public void handleResume2() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] handleResume() call player.");
            }
            player.resume();
        }
        paused = false;
    }

    public void stop2() {
        if(DEBUG) {
            LogUtils.d(TAG, "[RewardPlayer] stop() call player.");
        }
    }

    public interface IPlayerCallback {

        void playComplete(int totalTime);


        void showOrHideLoading(boolean isShow);

        void notifyVideoRemindTime(long remindTime, boolean isHide);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle came from the superclass alone, including the case where
        // onSaveInstanceState had no player, and is passed straight through.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("save_instance_super_state");
        super.onRestoreInstanceState(superState);
        long seek = bundle.getLong("video_video_seek");
        // A missing key reads as 0, so only a positive saved position is restored.
        if (seek > 0 && player != null) {
            player.setRestoreSeekPosition(seek);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Without a player, plain superclass state is returned, and restore takes the non-Bundle
        // branch. Otherwise the super state and the current seek position are wrapped under the
        // keys read back in onRestoreInstanceState.
        Parcelable superState = super.onSaveInstanceState();
        if (player == null) {
            return super.onSaveInstanceState();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance_super_state", superState);
        bundle.putLong("video_video_seek", (player).getSeekPosition());
        return bundle;
    }

    /**
     * Same effect as release(); reached from onDestroy.
     */
    public void destroy2() {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] destroy() call player.");
            }
            player.release();
        }
    }


    @Override
    public void setDataSourcePath(@NonNull String filePath) {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] setDataSourcePath() call player.");
            }
            player.setDataSourcePath(filePath);
        }
    }

    @Override
    public void setDataSourceUrl(@NonNull String url) {
        if(player != null) {
            if(DEBUG) {
                LogUtils.d(TAG, "[RewardPlayer] setDataSourceUrl() call player.");
            }
            player.setDataSourceUrl(url);
        }
    }
}

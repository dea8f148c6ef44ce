/*
 * The reward video screen. It finds the player, countdown-close, volume and banner views, wires
 * their callbacks and then lets a MeituRewardVideoPresenter start from the fragment arguments.
 * Player callbacks update the countdown, show or hide a self-closing loading dialog and, on
 * completion, hide the overlays, report completion and reward, and ask the presenter for the
 * reward dialog. A one-time layout listener reports state 1 and, when the banner is visible,
 * reports ad show and state 2. When the view is destroyed, it reports ad close and releases the
 * shared data holder unless the presenter reports the ad as skipped.
 */
package com.renvozo.openad.ads.reward.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.openad.ads.reward.RewardVideoDataHolder;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.module.player.widget.MTRewardPlayerView;
import com.renvozo.openad.ads.reward.presenter.MeituRewardVideoPresenter;
import com.renvozo.openad.common.basemvp.view.AbsMvpFragment;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.StatusBarUtil;
import com.renvozo.openad.data.R;

public class RewardVideoFragment extends AbsMvpFragment<MeituRewardVideoPresenter, contract.RewardVideoContract.RewardVideoPresenterContract> implements contract.RewardVideoContract.RewardVideoViewContract {
    /**
     * The same tag string that the hosting activity uses to find this fragment.
     */
    public static final String FRAGMENT_TAG = "MeituRewardVideoFragment";
    private final static boolean DEBUG = LogUtils.isEnabled;

    private View rootView;
    private MTRewardPlayerView playerView;
    private CountDownCloseView countDownView;
    private VoiceControlView voiceControlView;
    private RewardVideoBannerView bannerView;
    /**
     * Shared with the banner through DownloadStateListener, which reads and sets this field.
     */
    private boolean downloadClicked = false;
    private CountDownDialog countDownDialog;
    /**
     * Makes sure state 3 is reported to the presenter only once, on the first tick with time left.
     */
    private boolean remindReported = false;
    /**
     * Kept in a field so the listener can remove itself after its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public static RewardVideoFragment newInstance(Bundle args) {
        RewardVideoFragment fragment = new RewardVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the view built earlier. It is detached from its old parent first, because a view
        // with a parent cannot be added to another container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.mtb_fragment_reward_video, container, false);
        downloadClicked = false;
        initViews();
        bindListeners();
        // The presenter starts only after views and listeners exist, so its calls back into
        // bindData and the other view methods find everything set up.
        presenter.initWithBundle(this.getArguments());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The holder is released only when the presenter does not report a skip.
        if (!presenter.isSkipped()) {
            RewardVideoDataHolder.getInstance().release();
        }
        // The close event fires every time the view is destroyed, provided an interaction listener
        // is set.
        if (RewardVideoDataHolder.getInstance().getInteractionListener() != null) {
            RewardVideoDataHolder.getInstance().getInteractionListener().onAdClose();
        }
        if (countDownDialog != null) {
            // Stops the dialog's pending ticks and removes its window together with the view.
            countDownDialog.dismiss();
        }
        super.onDestroyView();
    }


    @Override
    public void muteVoice() {
        if (voiceControlView != null) {
            // Passing true makes the control store volumeOpen as false, show the mute icon and
            // tell the player to mute.
            voiceControlView.setVolumeOpenStatus(true);
        }
    }

    @Override
    public void pauseVideo() {
        playerView.handlePause2();
    }

    /**
     * Ends playback and closes the reward screen (the reward was given up).
     */
    @Override
    public void release() {
        // The player is released before the activity finishes.
        playerView.release();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void resumePlay() {
        playerView.handleResume2();
    }

    @Override
    public void bindData(RewardAdModel model) {
        // The banner is filled before the player receives the video URL.
        bannerView.updateView(model);
        playerView.setDataSourceUrl(model.getVideoUrl());
    }

    @Override
    public boolean hasDownloadClicked() {
        return downloadClicked;
    }

    private void bindListeners() {
        countDownView.setOnCloseRewardListener(new CountDownCloseView.OnCloseListener() {
            @Override
            public void onClose() {
                presenter.showSkipConfirm();
                // The video stays paused while the presenter's skip confirmation is shown.
                playerView.handlePause2();
            }
        });

        voiceControlView.setOnRewardVideoVolumeClickListener(new VoiceControlView.OnRewardVideoVolumeClickListener() {
            @Override
            public void onVolumeChanged(boolean volumeOpen) {
                playerView.updateVolume(volumeOpen);
            }
        });

        playerView.registerPlayerCallback(new MTRewardPlayerView.IPlayerCallback() {
            @Override
            public void notifyVideoRemindTime(long leftTime, boolean isCountdownVideoRemind) {
                // leftTime is in milliseconds; the countdown view turns it into whole seconds.
                countDownView.updateCountDown((int) leftTime);

                // A countdown tick flagged as a reminder closes any loading dialog still on
                // screen.
                if (isCountdownVideoRemind && countDownDialog != null) {
                    countDownDialog.dismiss();
                }

                if (leftTime > 0 && !remindReported) {
                    presenter.onPlayStateChanged(3);
                    remindReported = true;
                }
            }

            @Override
            public void playComplete(int exitCode) {
                // Hides the countdown, volume and banner overlays once playback ends.
                countDownView.setVisibility(View.GONE);
                voiceControlView.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);

                if (RewardVideoDataHolder.getInstance().getInteractionListener() != null) {
                    // Completion is reported before the reward, and only when an interaction
                    // listener is set.
                    RewardVideoDataHolder.getInstance().getInteractionListener().onVideoComplete();
                    RewardVideoDataHolder.getInstance().getInteractionListener().onReward();
                }
                if (countDownDialog != null) {
                    countDownDialog.dismiss();
                }

                presenter.showRewardDialog();
                // The playback position goes to the presenter only when exitCode is 0.
                if (exitCode == 0) {
                    presenter.onPlayProgress(playerView.getCurrentPosition());
                }
            }

            @Override
            public void showOrHideLoading(boolean showOrNot) {
                showLoading(showOrNot);
            }
        });

        bannerView.setDownloadClickedListener(new contract.DownloadStateListener() {
            @Override
            public void setDownloadClicked(boolean click) {
                downloadClicked = click;
            }

            @Override
            public boolean isDownloadClicked() {
                return downloadClicked;
            }
        });

        bannerView.setDialogShowOrNotListener(new dialoglistener.DialogShowListener() {
            @Override
            public void onDialogShowChanged(boolean dialogShow) {
                // The dialog callback may arrive when there is no player, so it is ignored.
                if (playerView == null) {
                    return;
                }
                if (dialogShow) {
                    playerView.handlePause2();
                } else {
                    playerView.handleResume2();
                }
            }
        });
    }

    private void showLoading(boolean showOrNot) {
        LogUtils.d("[RewardPlayer] showCountDownProgressDialog . show:" + showOrNot);
        if (showOrNot) {
            // A dialog that is already showing is left alone, which avoids starting a second tick
            // chain.
            if (countDownDialog != null && countDownDialog.isShowing()) {
                LogUtils.d("[RewardPlayer] showCountDownProgressDialog . isShowing:" + countDownDialog.isShowing());
                return;
            }

            // Created once and reused. Its dismiss resets the five-second count for the next show.
            if (countDownDialog == null) {
                CountDownDialog.Builder builder = new CountDownDialog.Builder(getContext());
                countDownDialog = builder.create2();
            }
            countDownDialog.show();

        } else {
            if (countDownDialog != null && countDownDialog.isShowing()) {
                countDownDialog.dismiss();
            }
        }

    }

    private void initViews() {
        View topLayout = rootView.findViewById(R.id.relative_reward_video_hot_block);
        // Pads the top block so it is not drawn under the translucent status bar.
        StatusBarUtil.setStatusBarPadding(topLayout);

        countDownView = rootView.findViewById(R.id.view_count_down_close);
        // Hidden until the first countdown update makes it visible.
        countDownView.setVisibility(View.GONE);
        voiceControlView = rootView.findViewById(R.id.view_voice_control);
        bannerView = rootView.findViewById(R.id.layout_banner_advertise);
        playerView = rootView.findViewById(R.id.reward_video);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the visibility check and reports run only once per
                // created view.
                bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                // 获取控件的可见性
                Rect rect = new Rect();
                // True when any part of the banner is on screen.
                boolean visible = bannerView.getGlobalVisibleRect(rect);
                LogUtils.d("onGlobleLayoutListener,visible :" + visible);
                // State 1 is reported whether or not the banner is visible; state 2 and the show
                // event follow only when it is.
                presenter.onPlayStateChanged(1);
                if (visible) {
                    if (RewardVideoDataHolder.getInstance().getInteractionListener() != null) {
                        RewardVideoDataHolder.getInstance().getInteractionListener().onAdShow();
                    }
                    presenter.onPlayStateChanged(2);
                }
            }
        };

        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}

/*
 * Drives the full-screen reward video. initWithBundle reads the serialized model, registers a
 * receiver that pauses playback when audio becomes noisy, and binds the model to the view.
 * Play-state and progress callbacks from the view go to the model's ad listener, so they must not
 * arrive before initWithBundle has set the model. Skipping goes through a confirmation dialog
 * whose cancel button ends the ad and sets the skipped flag. showRewardDialog replaces that dialog
 * with the close dialog, and detachView unregisters the receiver and dismisses both dialogs before
 * the base class detaches.
 */
package com.renvozo.openad.ads.reward.presenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.renvozo.openad.ads.reward.RewardVideoDataHolder;
import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.ads.reward.view.RewardVideoCloseDialog;
import com.renvozo.openad.common.basemvp.presenter.BasePresenter;
import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.widget.TipDialog;
import com.renvozo.openad.data.R;

import contract.RewardVideoContract;

public class MeituRewardVideoPresenter extends BasePresenter<RewardVideoContract.RewardVideoViewContract> implements RewardVideoContract.RewardVideoPresenterContract {

    private static final boolean DEBUG = LogUtils.isEnabled;
    private static final String TAG = "MeituRewardVideoPresent";
    private RewardAdModel mRewardModel;
    private EarphoneReceiver mEarphoneReceiver;
    private TipDialog mAlertDialog;
    //激励下载弹框
    private RewardVideoCloseDialog mRewardDialog;

    /**
     * Set only when the user confirms skipping in showSkipConfirm and never reset; isSkipped
     * reports it.
     */
    private boolean mSkipped;
    //曝光、可见、页面创建
    public static final int STATE_EXPOSURE = 1;
    //暂停
    public static final int STATE_PAUSE = 2;
    //开始播放
    public static final int STATE_PLAY_START = 3;
    //结束播放
    public static final int STATE_PLAY_END = 4;

    /**
     * 耳机插拔监听器
     */
    public class EarphoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to the
            // speaker, such as when a headset is unplugged; playback is paused then.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (DEBUG) {
                    LogUtils.d(TAG, "拔出耳机");
                }
                viewProxy.pauseVideo();
            }
        }

    }


    /**
     * 注册监听耳机
     */
    private void registerEarphoneReceiver() {
        // The receiver object is created even when the view is detached, but it is registered only
        // when a view is attached.
        mEarphoneReceiver = new EarphoneReceiver();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (isViewAttached()) {
            getContext2().registerReceiver(mEarphoneReceiver, filter);
        }
    }

    @Override
    public void showSkipConfirm() {

        // A dialog that is already showing is kept, so repeated skip requests do not stack
        // dialogs.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        if (!isViewAttached()) return;
        // The dialog is not cancelable, so the user must pick one of its two buttons.
        mAlertDialog = new TipDialog.TipDialogBuilder(getContext2())
                .setMessageRes(R.string.openad_message)
                .setCancelable(false)
                .setCancelButtonRes(R.string.openad_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel button is the skip path: the shared data is released, the
                        // flag is set and onSkip is reported, all before the view itself is
                        // released.
                        RewardVideoDataHolder.getInstance().release();
                        mSkipped = true;
                        if (RewardVideoDataHolder.getInstance().getInteractionListener() != null) {
                            RewardVideoDataHolder.getInstance().getInteractionListener().onSkip();
                        }
                        viewProxy.release();
                    }
                })
                .setOkButtonRes(R.string.openad_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button continues the ad from where it stopped.
                        viewProxy.resumePlay();
                    }
                })
                .create();

        mAlertDialog.show();

    }

    @Override
    public void onPlayStateChanged(int state) {

        // STATE_PAUSE and any other value produce no callback.
        switch (state) {
            case STATE_EXPOSURE:
                if (mRewardModel.getAdListener() != null) {
                    mRewardModel.getAdListener().onRenderExposured("");
                }
                break;
            case STATE_PLAY_START:
                if (mRewardModel.getAdListener() != null) {
                    mRewardModel.getAdListener().onPlayStarted("");
                }
                break;
            case STATE_PLAY_END:
                if (mRewardModel.getAdListener() != null) {
                    // The end of play is reported through onPlayCompleted with progress 0.
                    mRewardModel.getAdListener().onPlayCompleted(0, "");
                }
                break;
        }
    }

    @Override
    public void onPlayProgress(long progress) {
        if (mRewardModel.getAdListener() != null) {
            // Progress reuses onPlayCompleted, carrying the current progress instead of 0.
            mRewardModel.getAdListener().onPlayCompleted(progress, "");
        }
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        // With a null bundle the model stays unset and no receiver is registered.
        if (bundle == null) {
            return;
        }
        // The model is read back from the bundle as a Serializable under the AD_REWARD_MODEL key.
        mRewardModel = (RewardAdModel) bundle.getSerializable("AD_REWARD_MODEL");
        registerEarphoneReceiver();
        viewProxy.bindData(mRewardModel);
    }

    @Override
    public void showRewardDialog() {

        // The skip confirmation is dismissed first, so only the close dialog remains on screen.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        if (isViewAttached()) {
            // Without a view, the close dialog is told that no download was clicked.
            mRewardDialog = new RewardVideoCloseDialog(getContext2(), mRewardModel, viewProxy != null ? viewProxy.hasDownloadClicked() : false);
            mRewardDialog.show();
        }
    }

    @Override
    public boolean isSkipped() {
        return mSkipped;
    }

    @Override
    public void detachView() {
        // The receiver is unregistered only while a context is still available; the base class
        // detach runs last, after this cleanup.
        if (mEarphoneReceiver != null && getContext2() != null) {
            getContext2().unregisterReceiver(mEarphoneReceiver);
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        if (mRewardDialog != null && mRewardDialog.isShowing()) {
            mRewardDialog.dismiss();

        }
        super.detachView();
    }


}

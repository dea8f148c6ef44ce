package contract;

import android.os.Bundle;

import com.renvozo.openad.ads.reward.model.RewardAdModel;
import com.renvozo.openad.common.basemvp.view.MvpView;

/**
 * The reward video screen (RewardVideoFragment) and its presenter (MeituRewardVideoPresenter).
 */
public interface RewardVideoContract {

    interface RewardVideoViewContract extends MvpView {
        void muteVoice();

        void pauseVideo();

        void resumePlay();

        void bindData(RewardAdModel model);

        boolean hasDownloadClicked();
    }

    interface RewardVideoPresenterContract {
        /** Asks whether to give up the reward (close during the countdown). */
        void showSkipConfirm();

        void onPlayStateChanged(int state);

        void onPlayProgress(long progress);

        void initWithBundle(Bundle bundle);

        /** The video is over: the closing banner dialog. */
        void showRewardDialog();

        boolean isSkipped();
    }
}

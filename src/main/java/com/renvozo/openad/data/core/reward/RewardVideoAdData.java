/*
 * Contract of a reward video ad: set its interaction listener and show the video in an Activity.
 * The listener hears show, error, caching, preparation, completion, reward, click, skip and close.
 */
package com.renvozo.openad.data.core.reward;

import android.app.Activity;

import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;

public interface RewardVideoAdData extends IAdnData {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onError(int code, String msg);

        void onAdClose();

        void onVideoComplete();

        void onVideoCached();

        void onReward();

        void onVideoPrepared();

        void onRewardVideoClicked();

        void onSkip();
    }
}

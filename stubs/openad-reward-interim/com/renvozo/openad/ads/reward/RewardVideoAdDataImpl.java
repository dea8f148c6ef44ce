// INTERIM stand-in, not outside code: com.renvozo.openad.ads.reward.RewardVideoAdDataImpl of the
// reward-video module (issue 6), not in the build yet; only what BidResponseConverter calls.
// Delete this folder when the reward module compiles.
package com.renvozo.openad.ads.reward;

import android.app.Activity;

import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;

public class RewardVideoAdDataImpl implements RewardVideoAdData {
    private MtUnionNativeAd nativeAd;

    public RewardVideoAdDataImpl(boolean mtReward) {
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public MtUnionNativeAd getMtUnionNativeAd() {
        return nativeAd;
    }

    @Override
    public void setMtUnionNativeAd(MtUnionNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isTemplate() {
        return false;
    }
    // Members the ad-network adapters' reward loaders call (issue 5); the reward module's own
    // RewardVideoAdDataImpl declares them all. Until it comes in they do nothing.
    public void setRewardAdNotifyListener(com.renvozo.openad.ads.inner.listener.RewardAdDataNotifyListener listener) {
    }

    public void setECPMLevel(float ecpm) {
    }

    public void onAdShow() {
    }

    public void onError(int code, String message) {
    }

    public void onAdClose() {
    }

    public void onVideoComplete() {
    }

    public void onVideoCached() {
    }

    public void onReward() {
    }

    public void onRewardVideoClicked() {
    }

    public void onSkip() {
    }
}

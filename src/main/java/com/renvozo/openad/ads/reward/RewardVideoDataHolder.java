/*
 * Process-wide singleton that keeps the current reward interaction listener and writes playback
 * details into the Bundle held by TransferTempDataUtil. Each save method reads the stored Bundle,
 * creates a new one if none is stored, adds one key and stores it back. So the keys join the
 * bundle that showRewardVideoAd stored while it is still held. If the stored data is not a Bundle,
 * the cast throws ClassCastException.
 */
package com.renvozo.openad.ads.reward;

import android.os.Bundle;

import com.renvozo.openad.common.util.LogUtils;
import com.renvozo.openad.common.util.TransferTempDataUtil;
import com.renvozo.openad.data.core.reward.RewardVideoAdData;

/**
 * 处理三方广告不同消息的回调 利用Bundle 和 TransferTempDataUtil 实现
 */

public class RewardVideoDataHolder {

    /**
     * Last listener set by any RewardVideoAdDataImpl; release does not clear it.
     */
    private RewardVideoAdData.RewardAdInteractionListener interactionListener;

    private RewardVideoDataHolder() {
    }

    public static RewardVideoDataHolder getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM creates the instance lazily and thread-safely when the nested class is first loaded.
     */
    private static class InstanceHolder {
        private static final RewardVideoDataHolder instance = new RewardVideoDataHolder();
    }

    public void setInteractionListener(RewardVideoAdData.RewardAdInteractionListener rewardAdInteractionListener) {
        this.interactionListener = rewardAdInteractionListener;
    }

    public RewardVideoAdData.RewardAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    /**
     * For example, saveVideoSeek(1500) adds 1500 under the seek key to the current bundle, or to a
     * new one if none is stored.
     */
    public void saveVideoSeek(long videoSeek) {
        Bundle data = (Bundle) TransferTempDataUtil.getInstance().getData();
        if (data == null) {
            data = new Bundle();
        }
        data.putLong("video_video_seek", videoSeek);
        TransferTempDataUtil.getInstance().setData(data);
    }

    public void saveBannerClicked(boolean isClicked) {
        Bundle data = (Bundle) TransferTempDataUtil.getInstance().getData();
        if (data == null) {
            data = new Bundle();
        }
        data.putBoolean("reward_banner_clicked", isClicked);
        TransferTempDataUtil.getInstance().setData(data);
    }

    /**
     * Recycles the shared temp data, which includes any model bundle stored by showRewardVideoAd.
     */
    public void release() {
        LogUtils.d("[MainActivity$1] releaseCurrentVideoData invoked.");
        TransferTempDataUtil.getInstance().recycle();
    }
}

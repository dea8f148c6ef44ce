/*
 * Callback for reward video ads. It adds a main-thread onAdLoad success method to the inherited
 * load listener.
 */
package com.renvozo.openad.data.callback;

import androidx.annotation.MainThread;

import com.renvozo.openad.data.core.reward.RewardVideoAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:激励广告监听
 */
public interface RewardVideoAdListener extends AdLoadListener {

    @MainThread
    void onAdLoad(RewardVideoAdData ad);
}

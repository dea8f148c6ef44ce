/*
 * Callback for interstitial ads. To the inherited load listener it adds onAdLoad, which is
 * annotated to run on the main thread.
 */
package com.renvozo.openad.data.callback;

import androidx.annotation.MainThread;

import com.renvozo.openad.ads.interstitial.InterstitialAdData;

import com.renvozo.openad.data.callback.AdLoadListener;

/**
 * description:插页广告监听
 */
public interface InteractionAdListener extends AdLoadListener {

    @MainThread
    void onAdLoad(InterstitialAdData ad);//广告加载成功,必须主线程回调
}
